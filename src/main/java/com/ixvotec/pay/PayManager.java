/*
 * Singleton entry point for starting a payment session; each call goes either straight to the
 * payment logic or through an IPC proxy, depending on the current process.
 */
package com.ixvotec.pay;

import com.ixvotec.channel.PayProcessChecker;
import com.ixvotec.pay.ipc.PayManagerIPCInvoker;
import com.ixvotec.pay.ipc.PayServiceLogic;

public class PayManager implements IPay {

  /**
   * volatile lets the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  private static volatile PayManager sInstance;
  private IPay mIPCInvoker;

  private PayManager() {
    mIPCInvoker = new PayManagerIPCInvoker();
  }

  /**
   * The first check skips locking once the instance exists; the second, under the lock, stops two
   * threads from each building one.
   */
  public static PayManager getInstance() {
    if (sInstance == null) {
      synchronized (PayManager.class) {
        if (sInstance == null) {
          sInstance = new PayManager();
        }
      }
    }
    return sInstance;
  }


  @Override
  public void pay(String sessionId, String sessionType, String openId, String openKey, String payToken, String pf, String pfkey) {
    if (PayProcessChecker.isPaying()) {//when in its own process ,you can invoke PayService directly
      PayServiceLogic.getInstance().pay(sessionId, sessionType, openId, openKey, payToken, pf, pfkey);
    } else {//otherwise go through the IPC proxy
      mIPCInvoker.pay(sessionId, sessionType, openId, openKey, payToken, pf, pfkey);
    }
  }

  public static boolean isYingyongbao(){
    if ("yingyonghui".equals("yingyongbao")){
      return true;
    }
    return false;
  }

  /**
   * True only for a non-null array of exactly seven values, matching the seven string arguments of
   * pay; the values themselves are not checked.
   */
  public static boolean isVaildData(String ... data){
      boolean result = false;
      if(data != null && data.length == 7){
           result = true;
      }
    return result;

  }
}
