package com.ixvotec.pay.ipc;

import android.util.Log;

/**
 * The pay service's side of a payment made with the user's session. No session pay service is
 * part of this build, so a request is logged and nothing is charged.
 */
public class PayServiceLogic {
  private static final String TAG = "PayServiceLogic";
  private static final PayServiceLogic sInstance = new PayServiceLogic();

  private PayServiceLogic() {
  }

  public static PayServiceLogic getInstance() {
    return sInstance;
  }

  public void pay(String sessionId, String sessionType, String openId, String openKey, String payToken, String pf, String pfkey) {
    Log.d(TAG, "pay: no session pay service, sessionType " + sessionType + ", pf " + pf);
  }
}
