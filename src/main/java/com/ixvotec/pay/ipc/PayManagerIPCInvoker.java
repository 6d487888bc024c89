package com.ixvotec.pay.ipc;

import com.ixvotec.pay.IPay;

/**
 * Hands a payment from another process to the pay service. This build declares no process of its
 * own for it, so the call reaches the service's logic in this one.
 */
public class PayManagerIPCInvoker implements IPay {

  @Override
  public void pay(String sessionId, String sessionType, String openId, String openKey, String payToken, String pf, String pfkey) {
    PayServiceLogic.getInstance().pay(sessionId, sessionType, openId, openKey, payToken, pf, pfkey);
  }
}
