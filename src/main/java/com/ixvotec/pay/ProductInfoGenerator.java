/*
 * Package-private facade that forwards product lookups to SanWangProductInfoGenerator, so the SIM
 * type decides which operator catalogue answers.
 */
package com.ixvotec.pay;

class ProductInfoGenerator {

  public static ProductInfo getProductInfo(String rawProductId){
        return SanWangProductInfoGenerator.getProductInfo(rawProductId);
  }

  public static String generateProductInfo() {
      // Uses the variant that falls back to the China Mobile catalogue for any SIM type other than
      // telecom or Unicom.
      return SanWangProductInfoGenerator.generateProductInfoForMobile();
  }

  public static String getRawProductId(String productId){
      return SanWangProductInfoGenerator.getRawProductId(productId);
  }
  public static String getPriceAmount(String productId){
      return SanWangProductInfoGenerator.getPriceAmount(productId);
  }
}
