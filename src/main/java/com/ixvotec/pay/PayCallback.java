package com.ixvotec.pay;

/**
 * Results of a purchase. channelType names the agent that took the payment.
 */
public interface PayCallback {

  void onPaySuccess(IProduct product, int channelType, String... extra);

  void onPayFailed(IProduct product, int channelType, String... extra);

  void onPayCancel(IProduct product, int channelType, String... extra);

  void onSendOrderInfo(IProduct product, int channelType);
}
