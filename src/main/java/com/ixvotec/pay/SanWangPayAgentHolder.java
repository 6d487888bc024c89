/*
 * Chooses the operator payment agent from the SIM card. It keeps a context given to init or
 * initSimPay, asks SimCardDetector for the SIM type on each call, and returns the telecom, China
 * Mobile or Unicom agent. The getters throw RuntimeException before init, and again once the
 * weakly held context has been collected. init and initSimPay do their heavier setup only in the
 * main process, found by comparing the package name with the process name.
 */
package com.ixvotec.pay;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.PlatformManager;
import com.ixvotec.pay.DxPay.pay.DianXinPay;
import com.ixvotec.pay.UniPay.unipay.UniPay;
import com.ixvotec.pay.YdPay.pay.MobPayAgentHolder;
import com.ixvotec.pay.YdPay.util.GameExitHelper;
import com.ixvotec.util.SimCardDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

public class SanWangPayAgentHolder {

  /**
   * Compared with the result of SimCardDetector.detectSimType in the switches below.
   */
  public static final int TELECOM_PAY = 1;
  public static final int CHINA_MOBILE_PAY = 2;
  public static final int UNICOM_PAY = 3;
  /**
   * A weak reference, so this static field does not by itself keep the context alive.
   */
  private static WeakReference<Context> mRef = null;

  /**
   * Used by SanWangProductInfoGenerator; throws rather than returning null when init has not run
   * or the context is gone.
   */
  static Context getContext() {
    if (mRef == null || mRef.get() == null) {
      throw new RuntimeException("运营商的支付的context is null");
    }
    return mRef.get();
  }

  public static void init(Context context) {
      mRef = new WeakReference<>(context);
      // Only the process whose name equals the package name loads the native library and runs SIM
      // detection; any other process only keeps the context.
      if (context.getPackageName().equals(getProcessName(context))) {
          System.loadLibrary("megjb");
          SimCardDetector.getInstance().detectSimType(context);
      }
  }

  /**
   * Does what init does and also registers a platform exit listener that leads to exitYd.
   */
  public static void initSimPay(Context context) {
      mRef = new WeakReference<>(context);
      if (context.getPackageName().equals(getProcessName(context))) {
          System.loadLibrary("megjb");
          SimCardDetector.getInstance().detectSimType(context);
          Log.d("PayExit","swt onThirdExit 1");
          PlatformManager.getInstance().setExitListener(new PlatformManager.ExitListener() {
              @Override
              public void onSWTExit() {
                  Log.d("PayExit","swt onThirdExit");
                  if (getContext() != null) {
                      exitYd();
                  }
              }
          });
      }
  }

  public static PayAgent get() {
    if (mRef == null || mRef.get() == null) {
        throw new RuntimeException("运营商的支付的context is null");
    }
    int simType =  SimCardDetector.getInstance().detectSimType(mRef.get());
      PayAgent payAgent = null;
      // The pay handler is given the China Mobile agent before the switch, whatever the SIM type;
      // PlatformManager must already have a pay handler, or this throws NullPointerException.
      PlatformManager.getInstance().getPayHandler().setPayAgent(MobPayAgentHolder.get());
    // An unrecognised SIM type leaves payAgent null, unlike getMobilePay.
    switch (simType) {
      case TELECOM_PAY:
        Log.d("SanWangPay", "use Telecom sim card");
        payAgent =  DianXinPay.getInstance();
        break;
        case CHINA_MOBILE_PAY:
        Log.d("SanWangPay", "use China mobile sim card");
        payAgent =  MobPayAgentHolder.get();
        break;
        case UNICOM_PAY:
        Log.d("SanWangPay", "use Unicom sim card");
        payAgent =  UniPay.getInstance();
        break;
      default:
              break;
    }
      return payAgent;
  }

  /**
   * Like get, except that any SIM type other than telecom or Unicom, unrecognised ones included,
   * gets the China Mobile agent.
   */
  public static PayAgent getMobilePay() {
      if (mRef == null || mRef.get() == null) {
          throw new RuntimeException("运营商的支付的context is null");
      }
      PlatformManager.getInstance().getPayHandler().setPayAgent(MobPayAgentHolder.get());
    int simType =  SimCardDetector.getInstance().detectSimType(mRef.get());
    PayAgent result = null;
    switch (simType) {
      case TELECOM_PAY:
        Log.d("SanWangPay", "use Telecom sim card");
        result = DianXinPay.getInstance();
        break;
        case UNICOM_PAY:
        Log.d("SanWangPay", "use Unicom sim card");
        result = UniPay.getInstance();
        break;
        case CHINA_MOBILE_PAY:
          default:
          Log.d("SanWangPay", "default use China mobile sim card");
        result = MobPayAgentHolder.get();
        break;
    }
          return result;
      }

  @TargetApi(Build.VERSION_CODES.DONUT)
  public static String getProcessName(Context context) {
      File cmdline = new File("/proc/self/cmdline");
      if (cmdline.exists() && !cmdline.isDirectory()) {
          BufferedReader cmdlineReader = null;

          try {
              cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));

              // cmdline holds NUL-separated arguments. trim removes every leading and trailing
              // character up to U+0020, NUL included, so "pkg:pay\0" becomes "pkg:pay".
              String line = cmdlineReader.readLine();

              if (!TextUtils.isEmpty(line)) {
                  return line.trim();
              }

          } catch (Exception e) {
              e.printStackTrace();

          } finally {
              // Close errors are only logged; a name already read is still returned from the try
              // block.
              try {

                  if (cmdlineReader != null) {
                      cmdlineReader.close();
                      cmdlineReader = null;
                  }

              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
      }

      // procfs gave no name: on Lollipop and above look the current pid up in the ActivityManager
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          ActivityManager am = (ActivityManager) context
                  .getSystemService(Context.ACTIVITY_SERVICE);
          if (am != null) {
              List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
              if (processInfos != null) {
                  for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                      if (info.pid == android.os.Process.myPid()) {
                          return info.processName.trim();
                      }
                  }
              }
          }
      }
    // Reached only when neither earlier source produced a name.
    return context.getApplicationInfo().processName;

  }

    /**
     * Runs GameExitHelper's exit routine; the exit listener registered in initSimPay calls it.
     */
    public static void exitYd() {
        Log.d("PayExit","exitYd");
        GameExitHelper.GameExit();
    }
}
