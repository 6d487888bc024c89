/*
 * Supplies the pay agents and product catalogue as one shared instance, with only SIM-based
 * operator payment and no third-party agent.
 */
package com.ixvotec.pay;

public class PayAgentHolder extends AbsPayAgentHolder {

  /**
   * Returns the instance built lazily through Holder.
   */
  public static AbsPayAgentHolder createInstance() {
    return Holder.Instance;
  }

  @Override
  public void generateProductInfo() {
      ProductInfoGenerator.generateProductInfo();
  }

  @Override
  public PayAgent getSMSPay() {
    // The agent depends on the SIM type and falls back to the China Mobile agent.
    return SanWangPayAgentHolder.getMobilePay();
  }

  @Override
  public PayAgent getThirdPartyPay() {
    return null;
  }

  public static boolean isSupportMobilePay() {
      return true;
  }

  public static boolean isSupportThirdPartyPay() {
      return false;
  }

  static final class Holder {
    public static final AbsPayAgentHolder Instance = new PayAgentHolder();
  }

}
