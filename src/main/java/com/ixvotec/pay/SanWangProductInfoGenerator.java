/*
 * Routes product-catalogue calls to the telecom, Unicom or China Mobile generator, according to
 * the SIM type detected on each call. Every method needs SanWangPayAgentHolder to be initialised
 * first, since getContext throws otherwise. The methods differ in how they treat a SIM type they
 * do not name: some return null, while others fall back to the China Mobile generator.
 */
package com.ixvotec.pay;

import com.ixvotec.pay.DxPay.pay.TeleProductInfoGenerator;
import com.ixvotec.pay.UniPay.pay.UniProductInfoGenerator;
import com.ixvotec.pay.YdPay.pay.MobProductInfoGenerator;
import com.ixvotec.util.SimCardDetector;

public class SanWangProductInfoGenerator {

    /**
     * Only the telecom and Unicom catalogues are consulted; China Mobile and unrecognised SIM
     * types return null.
     */
    public static ProductInfo getProductInfo(String rawProductId){
        ProductInfo productInfo = null;
        int simType =  SimCardDetector.getInstance().detectSimType(SanWangPayAgentHolder.getContext());
        if(simType == SanWangPayAgentHolder.TELECOM_PAY){//电信支付
            productInfo = TeleProductInfoGenerator.getProductInfo(rawProductId);
        }else if (simType == SanWangPayAgentHolder.UNICOM_PAY){//联通支付
            productInfo = UniProductInfoGenerator.getProductInfo(rawProductId);
        }

        return productInfo;
    }

    /**
     * Covers all three named SIM types but returns null for any other value.
     */
    public static String generateProductInfo() {
        String productInfo = null;
        int simType =  SimCardDetector.getInstance().detectSimType(SanWangPayAgentHolder.getContext());
        if(simType == SanWangPayAgentHolder.TELECOM_PAY){//电信支付
            productInfo = TeleProductInfoGenerator.generateProductInfo();
        }else if (simType == SanWangPayAgentHolder.UNICOM_PAY){//联通支付
            productInfo = UniProductInfoGenerator.generateProductInfo();
        }else if (simType == SanWangPayAgentHolder.CHINA_MOBILE_PAY){//移动支付
            productInfo = MobProductInfoGenerator.generateProductInfo();
        }

        return productInfo;
    }

    /**
     * Same as generateProductInfo, except that any SIM type other than telecom or Unicom,
     * unrecognised ones included, uses the China Mobile generator.
     */
    public static String generateProductInfoForMobile() {
        String productInfo = null;
        int simType =  SimCardDetector.getInstance().detectSimType(SanWangPayAgentHolder.getContext());
        if(simType == SanWangPayAgentHolder.TELECOM_PAY){//电信支付
            productInfo = TeleProductInfoGenerator.generateProductInfo();
        }else if (simType == SanWangPayAgentHolder.UNICOM_PAY){//联通支付
            productInfo = UniProductInfoGenerator.generateProductInfo();
        }else {//移动支付
            productInfo = MobProductInfoGenerator.generateProductInfo();
        }

        return productInfo;
    }

    /**
     * Unrecognised SIM types fall back to the China Mobile generator, like China Mobile itself.
     */
    public static String getRawProductId(String productId){
        String rawProductId = null;
        int simType =  SimCardDetector.getInstance().detectSimType(SanWangPayAgentHolder.getContext());
        if(simType == SanWangPayAgentHolder.TELECOM_PAY){//电信支付
            rawProductId = TeleProductInfoGenerator.getRawProductId(productId);
        }else if (simType == SanWangPayAgentHolder.UNICOM_PAY){//联通支付
            rawProductId = UniProductInfoGenerator.getRawProductId(productId);
        }else {//移动支付
            rawProductId = MobProductInfoGenerator.getRawProductId(productId);
        }

        return rawProductId;
    }
    public static String getPriceAmount(String productId){
        String priceAmount = null;
        int simType =  SimCardDetector.getInstance().detectSimType(SanWangPayAgentHolder.getContext());
        if(simType == SanWangPayAgentHolder.TELECOM_PAY){//电信支付

        }else if (simType == SanWangPayAgentHolder.UNICOM_PAY){//联通支付
            priceAmount =  UniProductInfoGenerator.getPriceAmount(productId);
        }

        return priceAmount;
    }
}
