/*
 * Holds a fixed catalogue of three diamond products and one activity product, each with a price
 * label and a raw id used for billing. generateProductInfo turns the diamond products, sorted by
 * product id, into a JSON array string and also pushes it to the pay handler. getRawProductId
 * resolves a store id to its raw id for MobPayAgentHolder. Both maps are filled once in the static
 * initializer and not changed elsewhere in this class.
 */
package com.ixvotec.pay.YdPay.pay;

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

public class MobProductInfoGenerator {
    /**
     * Raw ids equal the store ids below, so getRawProductId returns its input for every listed
     * diamond.
     */
    private static final String RAW_DIAMOND_12 = "diamond_004";
    private static final String RAW_DIAMOND_34 = "diamond_005";
    private static final String RAW_DIAMOND_75 = "diamond_006";

    private static final String DIAMOND_2 = "diamond_004";
    private static final String DIAMOND_11 = "diamond_005";
    private static final String DIAMOND_25 = "diamond_006";

    public static final String activity_001 = "activity_001";
    public static final String activity_005 = "activity_005";

    /**
     * Only mProductMap is published by generateProductInfo; activity products can be resolved but
     * are not listed.
     */
    private static Map<String, ProductInfo> mProductMap = new HashMap<>();
    private static Map<String, ProductInfo> mActivityMap = new HashMap<>();

    static {
        ProductInfo product_2 = new ProductInfo.Builder().setPriceInfo("¥ 6.00").setProductId(DIAMOND_2).setRawProductId(RAW_DIAMOND_12).build();
        ProductInfo product_11 = new ProductInfo.Builder().setPriceInfo("¥ 15.00").setProductId(DIAMOND_11).setRawProductId(RAW_DIAMOND_34).build();
        ProductInfo product_25 = new ProductInfo.Builder().setPriceInfo("¥ 30.00").setProductId(DIAMOND_25).setRawProductId(RAW_DIAMOND_75).build();

        mProductMap.put(DIAMOND_2, product_2);
        mProductMap.put(DIAMOND_11, product_11);
        mProductMap.put(DIAMOND_25, product_25);

        ProductInfo activity_5 = new ProductInfo.Builder().setPriceInfo("¥ 1.00").setProductId(activity_005).setRawProductId(activity_005).build();
        mActivityMap.put(activity_005, activity_5);
    }

    public static String generateProductInfo() {
        JSONArray infos = new JSONArray();

        Set<Map.Entry<String, ProductInfo>> entries = mProductMap.entrySet();
        if (entries == null) {
            return null;
        }
        List<ProductInfo> products = new ArrayList<>();

        for (Map.Entry<String, ProductInfo> entry : entries) {
            products.add(entry.getValue());
        }

        // HashMap iteration order is undefined, so the list is sorted to give a stable order:
        // diamond_004, diamond_005, diamond_006.
        Collections.sort(products, new ProductComparator());

        for (ProductInfo p : products) {
            infos.put(p.toJsonObject());
        }

        // The same JSON string is sent to the pay handler and also returned.
        PlatformManager.getInstance().getPayHandler().onPriceCallback(infos.toString());
        return infos.toString();
    }


    /**
     * Checks diamonds first, then activity products, and returns null for an id found in neither
     * map.
     */
    public static String getRawProductId(String pid) {
        String rawId = null;
        ProductInfo info = mProductMap.get(pid);
        if (info != null) {
            rawId = info.getRawProductId();
        }else{
            ProductInfo act_info = mActivityMap.get(pid);
            if (act_info != null) {
                rawId = act_info.getRawProductId();
            }
        }

        return rawId;
    }

    private static class ProductComparator implements Comparator<ProductInfo> {

        @Override
        public int compare(ProductInfo lhs, ProductInfo rhs) {
            // Plain string order; it matches numeric order here because the suffixes all have the
            // same width.
            return lhs.getProductId().compareTo(rhs.getProductId());
        }
    }
}
