package com.ixvotec.pay;

/**
 * A payment made with the session of the signed-in user.
 */
public interface IPay {

  void pay(String sessionId, String sessionType, String openId, String openKey, String payToken, String pf, String pfkey);
}
