/*
 * Keeps a fixed catalogue of three diamond products and one activity entry, and translates between
 * the product ids callers use and the short codes sent to the order server. getGid maps a product
 * id to its code, getProductInfo maps a code back to its catalogue entry, and getPriceAmount reads
 * the amount for a product id. generateProductInfo sorts the diamond entries by product id, turns
 * them into a JSON array string, and passes that string to the platform pay handler as well as
 * returning it. All state sits in static maps that are filled once when the class loads and are
 * only read after that.
 */
package com.ixvotec.pay.UniPay.pay;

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

public class UniProductInfoGenerator {

    /**
     * These codes are what getGid returns and what getProductInfo accepts; each one pairs with one
     * of the DIAMOND_ ids below.
     */
    private static final String RAW_DIAMOND_12 = "008";
    private static final String RAW_DIAMOND_34 = "009";
    private static final String RAW_DIAMOND_75 = "010";

    private static final String DIAMOND_2 = "diamond_004";
    private static final String DIAMOND_11 = "diamond_005";
    private static final String DIAMOND_25 = "diamond_006";

    public static final String activity_001 = "activity_001";
    public static final String activity_005 = "activity_005";
    /**
     * Keyed by product id; this is the only map that feeds generateProductInfo and getPriceAmount.
     */
    private static Map<String, ProductInfo> mProductMap = new HashMap<String, ProductInfo>();
    /**
     * Read only by getProductInfo.
     */
    private static Map<String, ProductInfo> mActivityMap = new HashMap<>();

    static {
        ProductInfo diamond_004 = new ProductInfo.Builder()
                .setPriceInfo("¥ 6.00").setProductId(DIAMOND_2).setPriceAmount("600").setRawProductId(RAW_DIAMOND_12).setDescription("钻石x12")
                .build();
        ProductInfo diamond_005 = new ProductInfo.Builder()
                .setPriceInfo("¥ 15.00").setProductId(DIAMOND_11).setPriceAmount("1500").setRawProductId(RAW_DIAMOND_34).setDescription("钻石x34")
                .build();
        ProductInfo diamond_006 = new ProductInfo.Builder()
                .setPriceInfo("¥ 30.00").setProductId(DIAMOND_25).setPriceAmount("3000").setRawProductId(RAW_DIAMOND_75).setDescription("钻石x75")
                .build();

        mProductMap.put(DIAMOND_2, diamond_004);
        mProductMap.put(DIAMOND_11, diamond_005);
        mProductMap.put(DIAMOND_25, diamond_006);

        mActivityMap.put(activity_005,
                new ProductInfo.Builder().setPriceInfo("¥ 1.00").setPriceAmount("10").setProductId(activity_005).setRawProductId(activity_005).build());
    }

    /**
     * Returns its argument unchanged, so the id that UniPay later passes to getGid is the caller's
     * own product id.
     */
    public static String getRawProductId(String productId) {
        return productId;
    }

    /**
     * Any id not listed returns null, including the diamond codes themselves; the two activity ids
     * map to codes written inline here rather than kept in the catalogue.
     */
    public static String getGid(String productID) {
        String gid = null;
        if (DIAMOND_2.equals(productID)) {
            gid = RAW_DIAMOND_12;
        } else if (DIAMOND_11.equals(productID)) {
            gid = RAW_DIAMOND_34;
        } else if (DIAMOND_25.equals(productID)) {
            gid = RAW_DIAMOND_75;
        } else if (activity_001.equals(productID)) {
            gid = "007";
        } else if (activity_005.equals(productID)) {
            gid = "011";
        }
        return gid;
    }

    /**
     * Only catalogue ids resolve: DIAMOND_2 gives "600", next to its display string "¥ 6.00".
     * Activity ids and unknown ids give null.
     */
    public static String getPriceAmount(String productId) {
        ProductInfo productInfo = mProductMap.get(productId);
        if (productInfo != null) {
            return productInfo.getPriceAmount();
        }
        return null;
    }

    /**
     * Takes a code rather than a product id, so RAW_DIAMOND_34 returns the DIAMOND_11 entry; input
     * that matches no branch returns null.
     */
    public static ProductInfo getProductInfo(String rawProductId) {
        ProductInfo productInfo = null;
        if (RAW_DIAMOND_12.equals(rawProductId)) {
            productInfo = mProductMap.get(DIAMOND_2);
        } else if (RAW_DIAMOND_34.equals(rawProductId)) {
            productInfo = mProductMap.get(DIAMOND_11);
        } else if (RAW_DIAMOND_75.equals(rawProductId)) {
            productInfo = mProductMap.get(DIAMOND_25);
        } else if (activity_001.equals(rawProductId)) {
            productInfo = mActivityMap.get(activity_001);
        }
        return productInfo;
    }

    public static String generateProductInfo() {
        JSONArray productInfosArray = new JSONArray();
        Set<Map.Entry<String, ProductInfo>> sets = mProductMap.entrySet();
        if (sets == null) {
            return null;
        }
        List<ProductInfo> infoSetList = new ArrayList<ProductInfo>();
        for (Map.Entry<String, ProductInfo> entry : sets) {
            infoSetList.add(entry.getValue());
        }
        // Sorting uses plain string order of product id, so the array always lists diamond_004,
        // diamond_005, diamond_006, whatever order the HashMap iterates in.
        Collections.sort(infoSetList, new ProductComparator());
        for (ProductInfo info : infoSetList) {
            productInfosArray.put(info.toJsonObject());
        }

        // The pay handler receives exactly the string that is returned to the caller.
        PlatformManager.getInstance().getPayHandler().onPriceCallback(productInfosArray.toString());
        return productInfosArray.toString();
    }

    private static class ProductComparator implements Comparator<ProductInfo> {

        @Override
        public int compare(ProductInfo lhs, ProductInfo rhs) {
            return lhs.getProductId().compareTo(rhs.getProductId());
        }
    }
}
