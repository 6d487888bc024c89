package com.ixvotec.channel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

/**
 * Tells which of the app's processes runs this code (the main one, the ":service" one, the ":pay"
 * one) and which group this build's channel belongs to. init must run first in each process.
 */
public class PayProcessChecker {
    /** This build's channel. */
    private static final String CHANNEL_NAME = "yingyonghui";
    /** The domestic store and carrier channels the code names; "gp..." builds are overseas. */
    private static final List<String> DOMESTIC_CHANNELS = Arrays.asList("yingyonghui", "yingyongbao",
            "huawei", "xiaomi", "vivo", "oppo", "anzhi", "uc", "baidu", "chinamobile", "unicom", "telecom");
    private static Context appContext;
    private static String packageName;
    private static String processName;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();
        processName = getProcessName(context, Process.myPid());
    }

    /** The name of the process with the given pid, or the package name when it is not listed. */
    private static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static String getChannelName() {
        return CHANNEL_NAME;
    }

    public static boolean isOverseasChannel() {
        return CHANNEL_NAME.startsWith("gp");
    }

    public static boolean isDomesticChannel() {
        return DOMESTIC_CHANNELS.contains(CHANNEL_NAME);
    }

    /** A channel of neither group: it only loads the game and its config, later. */
    public static boolean isLateChannel() {
        return !isOverseasChannel() && !isDomesticChannel();
    }

    public static boolean isMainProcess() {
        return processName != null && processName.equals(packageName);
    }

    public static boolean isServiceProcess() {
        return processName != null && processName.equals(packageName + ":service");
    }

    /** True in the pay process, which serves the pay requests itself. */
    public static boolean isPaying() {
        return processName != null && processName.equals(packageName + ":pay");
    }

    /** True when this build declares a service that runs in the pay process. */
    public static boolean isAvailable() {
        try {
            ServiceInfo[] services = appContext.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    if ((packageName + ":pay").equals(service.processName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /** True while the pay process is running. */
    public static boolean isEnabled() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if ((packageName + ":pay").equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
