/*
 * Holds the fixed telecom product catalogue and translates between public product ids and raw
 * telecom ids. A static initialiser builds the entries: three diamond products go in one map and
 * one activity product in another, both keyed by public id. getRawProductId goes from a public id
 * to a raw id, getProductInfo goes from a raw id back to the entry, and generateProductInfo
 * publishes the diamond list as JSON to the platform pay handler.
 */
package com.ixvotec.pay.DxPay.pay;

import com.ixvotec.PlatformManager;
import com.ixvotec.pay.ProductInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class TeleProductInfoGenerator {

  /**
   * Raw ids are what DianXinPay sends to the order server as productCode; the public ids below are
   * the map keys.
   */
  private final static String RAW_DIAMOND_12 = "dx.diamond04";
  private final static String RAW_DIAMOND_34 = "dx.diamond05";
  private final static String RAW_DIAMOND_75 = "dx.diamond06";

  private final static String DIAMOND_10 = "diamond_004";
  private final static String DIAMOND_50 = "diamond_005";
  private final static String DIAMOND_100 = "diamond_006";

  public final static String activity_001 = "activity_001";
  public final static String activity_005 = "activity_005";
  /**
   * Both maps are filled once in the static block and only read afterwards.
   */
  private static Map<String, ProductInfo> mProductMap = new HashMap<>();
  private static Map<String, ProductInfo> mActivityMap = new HashMap<>();

  static {

    // The price amount is the label price times 100, so "600" pairs with "¥ 6.00".
    ProductInfo diamond_004 = new ProductInfo.Builder()
            .setPriceInfo("¥ 6.00")
            .setPriceAmount("600")
            .setProductId(DIAMOND_10)
            .setRawProductId(RAW_DIAMOND_12)
            .build();

    ProductInfo diamond_005 = new ProductInfo.Builder()
            .setPriceInfo("¥ 15.00")
            .setPriceAmount("1500")
            .setProductId(DIAMOND_50)
            .setRawProductId(RAW_DIAMOND_34)
            .build();

    ProductInfo diamond_006 = new ProductInfo.Builder()
            .setPriceInfo("¥ 30.00")
            .setPriceAmount("3000")
            .setProductId(DIAMOND_100)
            .setRawProductId(RAW_DIAMOND_75)
            .build();

    mProductMap.put(DIAMOND_10, diamond_004);
    mProductMap.put(DIAMOND_50, diamond_005);
    mProductMap.put(DIAMOND_100, diamond_006);

    ProductInfo productInfo = new ProductInfo.Builder()
            .setPriceInfo("¥ 1.00")
            .setPriceAmount("100")
            .setProductId(activity_005)
            .setRawProductId(activity_005)
            .build();

    mActivityMap.put(activity_005, productInfo);


  }

  /**
   * Compares the raw id with each known constant and returns the stored entry, or null where no
   * constant matches or the map holds no entry. For the activity ids, raw and public ids are the
   * same string.
   */
  public static ProductInfo getProductInfo(String rawProductId) {
    ProductInfo productInfo = null;
    if (RAW_DIAMOND_12.equals(rawProductId)) {
      productInfo = mProductMap.get(DIAMOND_10);
    } else if (RAW_DIAMOND_34.equals(rawProductId)) {
      productInfo = mProductMap.get(DIAMOND_50);
    } else if (RAW_DIAMOND_75.equals(rawProductId)) {
      productInfo = mProductMap.get(DIAMOND_100);
    } else if (activity_001.equals(rawProductId)) {
      productInfo = mActivityMap.get(activity_001);
    } else if (activity_005.equals(rawProductId)) {
      productInfo = mActivityMap.get(activity_005);
    }

    return productInfo;
  }

  /**
   * Builds a JSON array of the diamond products only, ordered by public id. It hands the array to
   * the pay handler's onPriceCallback and returns the same string; PlatformManager must already
   * have a pay handler, or this throws NullPointerException.
   */
  public static String generateProductInfo() {
    JSONArray jsonArray = new JSONArray();
    Set<Map.Entry<String, ProductInfo>> mapSet = mProductMap.entrySet();
    if (mapSet == null) {
      return null;
    } else {
      List<ProductInfo> productInfoList = new ArrayList<>();
      for (Map.Entry<String, ProductInfo> infoEntry : mapSet) {
        productInfoList.add(infoEntry.getValue());
      }
      // Sorting fixes the order, which HashMap iteration does not: "diamond_004", "diamond_005",
      // "diamond_006".
      Collections.sort(productInfoList, new ProductComparator());
      for (ProductInfo info : productInfoList) {
        jsonArray.put(info.toJsonObject());
      }
      PlatformManager.getInstance().getPayHandler().onPriceCallback(jsonArray.toString());
      return jsonArray.toString();
    }
  }

  /**
   * The product map is tried before the activity map, e.g. "diamond_006" gives "dx.diamond06"; an
   * id found in neither map gives null.
   */
  public static String getRawProductId(String productId) {
    String rawProductId = null;
    ProductInfo productInfo = mProductMap.get(productId);
    if (productInfo != null) {
      rawProductId = productInfo.getRawProductId();
    } else {
      productInfo = mActivityMap.get(productId);
      if (productInfo != null) {
        rawProductId = productInfo.getRawProductId();
      }
    }
    return rawProductId;
  }

  /**
   * Plain string order of the public ids, so numbered ids sort by number only while their digit
   * counts match.
   */
  private static class ProductComparator implements Comparator<ProductInfo> {
    @Override
    public int compare(ProductInfo lhs, ProductInfo rhs) {
      return lhs.getProductId().compareTo(rhs.getProductId());
    }
  }

}
