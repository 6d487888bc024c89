/*
 * Starts a paid purchase in two stages. A background thread posts a signed form to an order server
 * to get an order id. The main thread then hands that id to GameInterface.doBilling, whose
 * BillingCallback reports success, failure or cancellation through MobPayAgentHolder. onCreate
 * must run first, since it stores the activity weakly and initializes the billing SDK; pay() does
 * nothing while no activity is held. Every failure along the fetch path, including exceptions,
 * ends in MobPayAgentHolder.payFail.
 */
package com.ixvotec.pay.YdPay.cmgamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.ixvotec.PlatformManager;
import com.ixvotec.sign.RequestSigner;
import com.ixvotec.pay.YdPay.pay.MobPayAgentHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CmgameSDKUtil {
    /**
     * Full endpoint the order request is posted to; sURI below is its path alone and is what goes
     * into the signature, so the two must change together.
     */
    private static final String sURL = "https://orders.example/mno/pay/get_order";
    private static final String sURI = "/mno/pay/get_order";
    /**
     * Secret passed to RequestSigner when signing the order parameters.
     */
    private static final String CMBILLING_KEY = "YOUR_CMBILLING_KEY";

    /**
     * Held weakly so a finished activity can be collected; callers of getActivity() must cope with
     * null.
     */
    private static WeakReference<Activity> sActRef;

    /**
     * Shared by the fetch thread and BillingCallback. A second pay() started before the first finishes
     * overwrites it, so the callback reports whichever id was written last.
     */
    private static String mCpOrderId;


    /**
     * Returns the held activity, or null if onCreate never ran or the activity has since been
     * collected.
     */
    public static Activity getActivity(){
        if (sActRef != null && sActRef.get() != null) {
            return sActRef.get();
        }

        return null;
    }

    /**
     * Must be called before pay(); it replaces any earlier activity reference and initializes the
     * billing SDK with this activity.
     */
    public static void onCreate(Activity activity) {
        sActRef = new WeakReference<Activity>(activity);
        GameInterface.initializeApp(activity);
    }



    /**
     * productid is the product code sent to the order server and billingIndex the SDK billing
     * point, e.g. diamond_004 with 005. Returns at once and the outcome arrives later through
     * MobPayAgentHolder; with no activity held, no callback fires at all.
     */
    public static void pay(final String productid, final String billingIndex) {
        if (getActivity() == null) {
            return;
        }
        requestOrderId(productid, billingIndex);
    }

    public static boolean isMusicEnable(){
        return GameInterface.isMusicEnabled();
    }

    private static void requestOrderId(final String productid, final String billingIndex) {
        {
                // Created on the calling thread but bound to the main looper, so doBilling runs on
                // the UI thread whichever thread called pay().
                final Handler handler = new Handler(Looper.getMainLooper());
                // Network I/O runs on its own thread so the caller, usually the UI thread, is not
                // blocked.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            String socialId = "";
                            String platformType = "";
                            String isFirst = "";
                            // platformInfo is split on commas: index 2 is used as the social id,
                            // falling back to index 0 when empty, index 1 as the platform type and
                            // index 3 as the first-purchase flag. For example "u1,qq,,1" gives
                            // socialId u1, platformType qq, isFirst 1. If platformInfo is empty or
                            // has two or fewer parts, all three are sent as empty strings.
                            PlatformManager.PayHandler payhandler = PlatformManager.getInstance().getPayHandler();
                            if (payhandler != null) {
                                String platformInfo = payhandler.getPlatformInfo();
                                if (!TextUtils.isEmpty(platformInfo)) {
                                    String info[] = platformInfo.split(",");
                                    if (info.length > 2) {
                                        socialId = info[2];
                                        if (TextUtils.isEmpty(socialId)) {
                                            socialId = info[0];
                                        }
                                        platformType = info[1];
                                        isFirst = info[3];
                                    }
                                }
                            }else{
                                // With no pay handler there is no platform info, so the purchase
                                // is failed before any request is made.
                                MobPayAgentHolder.payFail();
                                return;
                            }

                            // The same four fields are signed here and then sent alongside the
                            // signature, so a field added to the form must be added to both maps.
                            Map<String,String> params= new HashMap<String,String>();
                            params.put("socialId", socialId);
                            params.put("platformType", platformType);
                            params.put("productCode", productid);
                            params.put("isFirst", isFirst);
                            // The signature covers the HTTP method, the path, these parameters and
                            // the key.
                            String sign= RequestSigner.sign("POST", sURI, params, CMBILLING_KEY);

                            List<NameValuePair> param = new ArrayList<NameValuePair>();
                            param.add(new BasicNameValuePair("socialId", socialId));
                            param.add(new BasicNameValuePair("platformType", platformType));
                            param.add(new BasicNameValuePair("productCode", productid));
                            param.add(new BasicNameValuePair("isFirst", isFirst));
                            param.add(new BasicNameValuePair("sign",sign));

                            HttpPost httpPost = new HttpPost(sURL);
                            httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));

                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            HttpResponse httpResponse = httpClient.execute(httpPost);

                            // The body is read before the status is checked, so it is logged even
                            // for error responses.
                            String result = EntityUtils.toString(httpResponse.getEntity());
                            Log.d("rk","cmbilling-> result---"+ result);
                            int statusCode = httpResponse.getStatusLine()
                                    .getStatusCode();
                            // Success needs HTTP 200, a non-empty body, res_code 0 and a non-empty
                            // orderId; any other outcome fails the purchase. A body without
                            // res_code makes getInt throw, which the catch below turns into a
                            // failure.
                            if (statusCode == HttpStatus.SC_OK) {
                                if (TextUtils.isEmpty(result)){
                                    MobPayAgentHolder.payFail();
                                }else{
                                    JSONObject json = new JSONObject(result);
                                    int res_code = json.getInt("res_code");
                                    if (res_code == 0) {
                                        // Stored in the shared static so BillingCallback can
                                        // report the same id once the SDK returns.
                                        mCpOrderId = json.optString("orderId");
                                        if (TextUtils.isEmpty(mCpOrderId)){
                                            MobPayAgentHolder.payFail();
                                        }else{
                                            // doBilling receives the caller's billing point and
                                            // the server's order id, with both boolean flags set
                                            // to true.
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    GameInterface.doBilling(sActRef.get(), true, true,
                                                            billingIndex, mCpOrderId, new BillingCallback());
                                                }
                                            });
                                        }
                                    }else{
                                        MobPayAgentHolder.payFail();
                                    }
                                }
                            }else {
                                MobPayAgentHolder.payFail();
                            }
                        } catch (Exception e) {
                            Log.e("rk","cmbilling-> getorderid exception." , e);
                            MobPayAgentHolder.payFail();
                        }
                    }
                }.start();
        }
    }





    /**
     * Maps SDK result codes: 1 saves and reports the order id, 2 reports failure, and every other
     * code is treated as a cancel. Failure and cancel report the current package number as the
     * product id, while success reports the order id.
     */
    static class BillingCallback implements GameInterface.IPayCallback {
        @Override
        public void onResult(int resultCode, String billingIndex, Object obj) {

            // 处理计费结果
            switch (resultCode) {
                case 1:
                    // 支付成功
                    PlatformManager.getInstance().getPayHandler().saveOrderId(mCpOrderId);
                    // Sends the order info after it has been saved to the pay handler; both use
                    // mCpOrderId as it stands when the SDK calls back.
                    MobPayAgentHolder.sendOrder(mCpOrderId);
                    break;

                case 2:
                    // 支付失败
                    MobPayAgentHolder.payFail();
                    break;

                default:
                    // 其他结果按支付取消处理
                    MobPayAgentHolder.payCancel();
                    break;
            }

        }
    }

}
