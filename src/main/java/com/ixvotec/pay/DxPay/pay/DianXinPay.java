/*
 * Starts a telecom in-app purchase in two stages. First, pay() turns a product id into a priced
 * order request, and a background thread signs the request and posts it to an order server.
 * OrderIdHandler then brings the reply back onto its looper thread, where a usable order id starts
 * the EgamePay charge through eGamePay. One singleton holds the activity from onCreate and the
 * callback of the latest pay() call, and results reach that callback with code 11. onCreate must
 * run before any charge, since eGamePay hands the stored activity to EgamePay.
 */
package com.ixvotec.pay.DxPay.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.ixvotec.PlatformManager;
import com.ixvotec.sign.RequestSigner;
import com.ixvotec.sign.SignException;
import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.pay.ProductInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DianXinPay extends PayAgent {
    private Activity mActivity;
    /**
     * Overwritten by each pay() call and read later, when results arrive, by OrderIdHandler and by
     * the EgamePay listener.
     */
    private PayCallback mPayCallback = null;
    /**
     * Built with the instance, so this no-argument Handler binds to the looper of the thread that
     * first calls getInstance; handleMessage, and so eGamePay, run on that thread.
     */
    OrderIdHandler mHandler = new OrderIdHandler();
    static final String TAG = "DianXinPay";
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation ensures it is built once.
     */
    static final class PayHolder {
        static final DianXinPay instance = new DianXinPay();
    }

    public static DianXinPay getInstance() {
        return PayHolder.instance;
    }

    @Override
    public void pay(final String productId, final int count, final PayCallback cb) {
        // Maps the public id to the raw telecom id, e.g. "diamond_004" to "dx.diamond04". An
        // unknown id gives null, which finds no product info below and fails with code 11.
        final String rawProductId = TeleProductInfoGenerator.getRawProductId(productId);
        mPayCallback = cb;
        final HashMap<String ,String> map = new HashMap<>();
        final String socialId ;
        final String platformType;
        final boolean isFirst;
        // Platform info is a comma-separated string: field 2 is the social id unless it is empty,
        // in which case field 0 is used; field 1 is the platform type and field 3 is a "1"
        // first-purchase flag. For example, "u,p,,1" gives socialId "u", platformType "p" and
        // isFirst true. Fewer than three fields leave all three values empty or false, and split
        // drops trailing empty strings, so "u,p," counts as two fields.
        PlatformManager.PayHandler payHandler = PlatformManager.getInstance().getPayHandler();
        if(payHandler != null) {
            String info = payHandler.getPlatformInfo();
            if (!TextUtils.isEmpty(info)) {
                String infos[] = info.split(",");
                if(infos.length > 2) {
                    socialId = TextUtils.isEmpty(infos[2]) ? infos[0] : infos[2];
                    platformType = infos[1];
                    isFirst = infos.length > 3 && "1".equals(infos[3]);
                }else {
                    socialId = "";
                    platformType = "";
                    isFirst = false;
                }
            } else {
                socialId = "";
                platformType = "";
                isFirst = false;
            }
        }else{
            socialId = "";
            platformType = "";
            isFirst = false;
        }
        // Failures reported from this method carry the raw id, not the id the caller passed.
        final IProduct product = new IProduct() {
            @Override
            public String getProductId() {
                return rawProductId;
            }
        };

        ProductInfo productInfo = TeleProductInfoGenerator.getProductInfo(rawProductId);
        if(productInfo != null){
            // The amount is stored as a string such as "600"; a non-numeric string would throw
            // NumberFormatException here, before any callback.
            float priceAmount = Float.parseFloat(productInfo.getPriceAmount());

            // Dividing by 100 gives the fee sent to the server and later to EgamePay: "600" gives
            // 6.0 and fee 6, matching the "¥ 6.00" label. The int cast truncates, so "650" would
            // also give 6.
            int fee = (int)(priceAmount/100);
            // The map is what httpPost signs; the same values also go into the query string, which
            // is the only place the server receives them, because the POST has no body.
            map.put("fee",String.valueOf(fee));
            map.put("socialId",socialId);
            map.put("platformType",platformType);
            map.put("productCode",rawProductId);
            map.put("isFirst",isFirst ? "1":"0");
            final String url = "https://orders.example/dx/pay/getOrderId?socialId="+URLEncoder.encode(socialId)+"&platformType="+URLEncoder.encode(platformType)+"&productCode="+URLEncoder.encode(rawProductId)+"&fee="+ map.get("fee")+"&isFirst="+(isFirst ? "1":"0");
            // The network call runs on its own thread and the result returns to the handler's
            // thread through mHandler.
            new Thread(){
                @Override
                public void run() {
                    String response = httpPost(url, map);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = response;
                    // The fee travels in arg1 so the handler can pass it to eGamePay as the charge
                    // price.
                    msg.arg1 = Integer.parseInt(map.get("fee"));
                    // Set before sendMessage so that payFail reports this call's product.
                    mHandler.setProduct(product);
                    mHandler.sendMessage(msg);
                }
            }.start();
        }else{
            // An unknown product fails at once, without any network request.
            if (cb != null){
                cb.onPayFailed(product, 11);
            }
        }

    }

    /**
     * Charges through EgamePay for an order id issued by the server, passing price as the tools
     * price and the order id in cpParams, with sms as the priority. Listener results identify the
     * product by the order id, not the product id.
     */
    private void eGamePay(final String orderId,int price){
        HashMap<String,String> map = new HashMap<>();
        map.put("toolsPrice",String.valueOf(price));
        map.put("priority","sms");
        map.put("cpParams",orderId);
        final IProduct product = new IProduct() {
            @Override
            public String getProductId() {
                return orderId;
            }
        };
        EgamePay.pay(mActivity, map, new EgamePayListener() {
            @Override
            public void paySuccess(Map<String, String> params) {
                Log.d(TAG,"paySuccess");
                if(mPayCallback != null){
                    // The order id is saved only on success, before onSendOrderInfo, and only
                    // where a pay handler is set.
                    PlatformManager.PayHandler payHandler = PlatformManager.getInstance().getPayHandler();
                    if (payHandler != null) {
                        payHandler.saveOrderId(orderId);
                    }
                    // Success is reported through onSendOrderInfo; no separate success callback is
                    // called.
                    mPayCallback.onSendOrderInfo(product, 11);
                }

            }

            @Override
            public void payFailed(Map<String, String> params, int errorInt) {
                Log.d(TAG,"payFailed");
                if(mPayCallback != null){
                    mPayCallback.onPayFailed(product, 11);
                }
            }

            @Override
            public void payCancel(Map<String, String> params) {
                Log.d(TAG,"payCancel");
                if(mPayCallback != null){
                    mPayCallback.onPayCancel(product, 11);
                }
            }

        });
    }

    @Override
    public void onCreate(Activity activity) {
        EgamePay.init(activity);
        mActivity = activity;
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
    public void exitGame(Activity activity) {
        // A null activity is ignored; otherwise the base class's exit handling runs.
        if (activity == null) {
            return;
        }
        super.exitGame(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    /**
     * Returns the response body, or "" when the status is not 200 or 201, on an I/O error, or when
     * signing fails. The signature comes from RequestSigner, using the method name, the URL path
     * and the params map.
     */
    private String httpPost(String address, HashMap<String ,String> params){
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);
            String path = url.getPath();
            String sign = RequestSigner.sign("post", path, params, "YOUR_SIGN_KEY&");
            sign = URLEncoder.encode(sign );
            // The signature is added as one more query parameter; whether "?" or "&" joins it
            // depends on whether the URL already has a query, and the URL built in pay() always
            // does.
            address = url.getQuery() == null ? address + "?sign="+sign : address+"&sign="+sign;
            url = new URL(address);
           conn = (HttpURLConnection) url .openConnection();
            // No request body is written, so all data travels in the query string.
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any other status leaves result empty, which OrderIdHandler treats as a failure.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                StringBuffer stringBuffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"),10*1024);
                String line = null;
                // Reading ends at the end of the stream or at the first empty line; each kept line
                // is followed by a newline.
                while (!TextUtils.isEmpty((line = reader.readLine()))){
                    stringBuffer.append(line).append("\n");
                }
                reader.close();
                result = stringBuffer.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SignException se){
            se.printStackTrace();
        } finally {
            // Runs on every path, including after a caught exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.d(TAG,"response is "+result);
        return result;
    }

    /**
     * Receives the order server's reply on its looper thread and either starts the charge or
     * reports failure. product is the value set just before the message was sent.
     */
    class OrderIdHandler extends Handler {
        private IProduct product;
        public void setProduct(IProduct product){
            this.product = product;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; any other message is ignored.
            switch (msg.what){
                case 1:
                    String response = (String) msg.obj;
                    if(!TextUtils.isEmpty(response)){
                        try{
                            // A reply such as {"res_code":0,"orderId":"A1"} starts a charge of
                            // arg1 for order "A1". A missing res_code defaults to -1, and any
                            // nonzero code fails, as does an empty or missing orderId.
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("res_code",-1);
                            if(code == 0){
                                String orderId = jsonObject.optString("orderId","");
                                if(!TextUtils.isEmpty(orderId)){
                                    eGamePay(orderId,msg.arg1);
                                }else {
                                    payFail();
                                }
                            }else {
                                payFail();
                            }
                        }catch (JSONException je){
                            je.printStackTrace();
                            payFail();
                        }
                    }else{
                        payFail();
                    }
                    break;
            }
        }

        /**
         * All failure paths here report onPayFailed with code 11 and the stored product; with no
         * callback set, it only logs.
         */
        void payFail() {
            Log.d(TAG,"payFailed");
            if(mPayCallback != null){
                mPayCallback.onPayFailed(product, 11);
            }
        }
    }
}
