package com.ixvotec.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of a price table. priceInfo is the text shown, priceAmount the price in cents, and
 * rawProductId the id the carrier and the order server know it by.
 */
public class ProductInfo {
  private final String productId;
  private final String rawProductId;
  private final String priceInfo;
  private final String priceAmount;
  private final String description;

  private ProductInfo(Builder builder) {
    productId = builder.productId;
    rawProductId = builder.rawProductId;
    priceInfo = builder.priceInfo;
    priceAmount = builder.priceAmount;
    description = builder.description;
  }

  public String getProductId() {
    return productId;
  }

  public String getRawProductId() {
    return rawProductId;
  }

  public String getPriceAmount() {
    return priceAmount;
  }

  /**
   * The entry of the price list the game reads. Unset fields are left out.
   */
  public JSONObject toJsonObject() {
    JSONObject json = new JSONObject();
    try {
      json.put("productId", productId);
      json.put("rawProductId", rawProductId);
      json.put("priceInfo", priceInfo);
      json.put("priceAmount", priceAmount);
      json.put("description", description);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public static class Builder {
    private String productId;
    private String rawProductId;
    private String priceInfo;
    private String priceAmount;
    private String description;

    public Builder setProductId(String productId) {
      this.productId = productId;
      return this;
    }

    public Builder setRawProductId(String rawProductId) {
      this.rawProductId = rawProductId;
      return this;
    }

    public Builder setPriceInfo(String priceInfo) {
      this.priceInfo = priceInfo;
      return this;
    }

    public Builder setPriceAmount(String priceAmount) {
      this.priceAmount = priceAmount;
      return this;
    }

    public Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public ProductInfo build() {
      return new ProductInfo(this);
    }
  }
}
