/*
 * Adapts the generic PayAgent interface to the billing flow in CmgameSDKUtil. pay() maps a store
 * product id to a raw id, picks a package number and billing point, and starts the purchase. The
 * caller's callback and the package number are kept in statics, which payFail, payCancel and
 * sendOrder read when results come back. Only one purchase is tracked at a time, since each pay()
 * overwrites the callback and each recognized product overwrites the package number.
 */
package com.ixvotec.pay.YdPay.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.pay.YdPay.cmgamesdk.CmgameSDKUtil;

public class MobPayAgentHolder {
    /**
     * Platform id passed with every result so the caller can tell which payment channel reported
     * it.
     */
    public static final int PLATFORM_ID_CMBILLING = 9;

    public static PayCallback sPayCallback = null;

    /**
     * Package number of the purchase in progress, reported as the product id on failure or cancel;
     * -1 before any product is chosen.
     */
    private static int sCurrentPackageId = -1;

    private static PayAgent sPayAgent = new PayAgent() {
        @Override
        public void pay(String productId, int count, PayCallback callback) {
            // Stored first so the result helpers can reach it; it is set even when the product
            // turns out to be unknown.
            sPayCallback = callback;

            // A null or empty raw id skips every branch, so no purchase starts, no callback fires
            // and sCurrentPackageId keeps its previous value.
            String req_pid = MobProductInfoGenerator.getRawProductId(productId);
            if(!TextUtils.isEmpty(req_pid)){
                // Each known raw id fixes a package number from 1 to 5 and a billing point, e.g.
                // diamond_005 gives package 2 and billing point 006.
                if (req_pid.equals("diamond_004")){
                    sCurrentPackageId = 1;
                    CmgameSDKUtil.pay(req_pid, "005");
                }else if (req_pid.equals("diamond_005")){
                    sCurrentPackageId = 2;
                    CmgameSDKUtil.pay(req_pid, "006");
                } else if (req_pid.equals("diamond_006")){
                    sCurrentPackageId = 3;
                    CmgameSDKUtil.pay(req_pid, "007");
                }else if (req_pid.equals(MobProductInfoGenerator.activity_001)){
                    sCurrentPackageId = 4;
                    CmgameSDKUtil.pay(req_pid, "004");
                }else if (req_pid.equals(MobProductInfoGenerator.activity_005)){
                    sCurrentPackageId = 5;
                    CmgameSDKUtil.pay(req_pid, "008");
                }else{
                    // No purchase is started here, so the stored callback is not invoked for this
                    // request.
                    sCurrentPackageId = -1;     //未知商品，当前包ID=-1；
                }
            }
        }

        @Override
        public String[] getSyncReqArgs() {
            return null;
        }

        @Override
        public void onCreate(Activity activity) {
            // Must run before any pay(), since CmgameSDKUtil ignores pay() until it holds an
            // activity.
            CmgameSDKUtil.onCreate(activity);
        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onDestroy(Activity activity) {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void exitGame(Activity act) {
            super.exitGame(act);
        }
    };

    private MobPayAgentHolder() {
    }

    public static PayAgent get() {
        return sPayAgent;
    }

    /**
     * Each result helper does nothing until a pay() has set the callback. The reported product is
     * built on the spot, and getProductId reads sCurrentPackageId when it is called, so package 2
     * is reported as "2".
     */
    public static void payFail(String... extra) {
        if (sPayCallback != null) {
            sPayCallback.onPayFailed(new IProduct() {
                @Override
                public String getProductId() {
                    return sCurrentPackageId + "";
                }
            }, PLATFORM_ID_CMBILLING, extra);
        }
    }

    public static void payCancel(String... extra) {
        if (sPayCallback != null) {
            sPayCallback.onPayCancel(new IProduct() {
                @Override
                public String getProductId() {
                    return sCurrentPackageId + "";
                }
            }, PLATFORM_ID_CMBILLING, extra);
        }
    }

    /**
     * Unlike payFail and payCancel, this reports the order id itself as the product id.
     */
    public static void sendOrder(final String ordernum) {
        if (sPayCallback != null) {
            sPayCallback.onSendOrderInfo(new IProduct() {
                @Override
                public String getProductId() {
                    return ordernum;
                }
            }, PLATFORM_ID_CMBILLING);
        }
    }
}
