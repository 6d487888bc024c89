/*
 * Runs an in-app purchase through an external payment SDK in two stages. pay stores the caller's
 * callback and, when a live activity is attached, starts a worker thread. That thread gathers
 * device data and the platform info string, signs them, and POSTs them as a form to the order
 * server. A reply carrying an order id is handed to the SDK on the main thread, and the SDK's
 * result listener then reports success or failure to the stored callback. The activity comes from
 * onCreate and is held weakly. The order id and the cached device values are fields of the single
 * shared instance, so every purchase writes to and reads from the same fields.
 */
package com.ixvotec.pay.UniPay.unipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixvotec.PlatformManager;
import com.ixvotec.sign.RequestSigner;
import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.pay.UniPay.pay.UniProductInfoGenerator;
import com.unicom.dcLoader.Utils;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Payment flow: pay() asks the order server for an order id on a worker thread. A non-empty id
 * starts the SDK payment on the main thread, and mPayResultListener reports the outcome.
 */
public class UniPay extends PayAgent {

    /**
     * Created lazily by getInstance; every later call returns this same object.
     */
    private static UniPay sInstance;
    private WeakReference<Activity> mActivityRef;
    private PayCallback mCallBack;
    /**
     * The signature is computed over sURI, the path alone, while the request itself goes to the
     * full sURL.
     */
    private static final String sURL = "https://api.example/uni/pay/get_order";
    private static final String sURI = "/uni/pay/get_order";
    private static final String UNICOM_KEY = "YOUR_UNICOM_SIGN_KEY";
    private String mImei = "";
    private String mMcc = "";
    /**
     * Written by the worker thread when the server returns an order id and read again later by the
     * success listener, so a newer pay call that gets its own id replaces the one the listener
     * reports.
     */
    private String mCpOrderId;
    private String mIpAddress = "";

    /**
     * The outer check skips locking once the instance exists; the inner check stops two racing
     * threads from both creating one.
     */
    public static UniPay getInstance() {
        if (sInstance == null) {
            synchronized (UniPay.class) {
                if (sInstance == null) {
                    sInstance = new UniPay();
                }
            }
        }
        return sInstance;
    }

    /**
     * The callback is stored before the activity check, so it stays set even when no activity is
     * live; in that case no request starts and the callback is never invoked.
     */
    @Override
    public void pay(String productId, int count, PayCallback callback) {
        mCallBack = callback;
        String rawProductId = UniProductInfoGenerator.getRawProductId(productId);
        if (getRef() != null) {
            Log.d("unicompay", "productId =" + rawProductId);
            requestOrderId(rawProductId);
        }
    }

    // 联通支付
    private void unicomPayOnline(String gid, String cpOrderId) {
        // Passes the server's order id and the product code to the SDK; once the activity is gone
        // or finishing, this does nothing and no result ever reaches the callback.
        if (getRef() != null) {
            Utils.getInstances().payOnline(getRef(), gid, "0", cpOrderId, mPayResultListener);
        }
    }

    private Utils.UnipayPayResultListener mPayResultListener = new Utils.UnipayPayResultListener() {

        // Flag 1 is the only success path. It needs a stored callback, saves the order id with the
        // platform pay handler, and reports an IProduct whose id is that order id, with 10 as the
        // second argument. Flags 2 and 3 and any other value all end in callbackFail.
        public void PayResult(String payCode, int flag, int remainTime, String desc) {
            Log.d("unicompay", payCode + "..." + flag + ".." + desc);
            switch (flag) {
                case 1:// 购买成功
                    if (mCallBack != null) {

                        PlatformManager.getInstance().getPayHandler().saveOrderId(mCpOrderId);

                        mCallBack.onSendOrderInfo(new IProduct() {

                            @Override
                            public String getProductId() {

                                // Reads the field when this method is called, not when the
                                // IProduct is built, so it returns whatever mCpOrderId holds at
                                // that moment.
                                return mCpOrderId;
                            }
                        }, 10);
                    }

                    break;
                case 2:// 购买失败
                    // Only flag 2 shows the SDK's description to the user, and only when that text
                    // is non-empty and the activity is still live.
                    if (getRef() != null && !TextUtils.isEmpty(desc)) {
                        Toast.makeText(getRef(), desc, Toast.LENGTH_SHORT).show();
                    }
                    callbackFail();
                    break;
                case 3:
                    callbackFail();
                    break;
                default:// 未知错误
                    callbackFail();
                    break;
            }
        }
    };

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Resume and pause are forwarded to the SDK; the other lifecycle hooks do nothing.
        Utils.getInstances().onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {
        Utils.getInstances().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {
        // Held weakly so this long-lived singleton does not keep an activity alive; getRef checks
        // it before each use.
        mActivityRef = new WeakReference<Activity>(activity);
    }
    private Activity getRef() {
        // A finishing activity counts as absent, so pay, the SDK call and the failure toast are
        // all skipped once the activity is closing.
        if (mActivityRef == null || mActivityRef.get() == null || mActivityRef.get().isFinishing()) {
            return null;
        } else {
            return mActivityRef.get();
        }
    }

    private void callbackFail() {
        // Called from both the worker thread and the SDK listener; does nothing when no callback
        // is stored, and passes null as the product.
        if (mCallBack != null) {
            mCallBack.onPayFailed(null, 10);
        }
    }

    // 获取订单id
    private void requestOrderId(final String productid) {
        // The Handler is bound to the main looper so the SDK call can be posted back from the
        // worker thread, while the network request itself runs off the main thread as Android
        // requires.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    PlatformManager.PayHandler payHandler = PlatformManager.getInstance().getPayHandler();
                    // An unknown product id gives null here, and that null is sent as productCode.
                    String gId = UniProductInfoGenerator.getGid(productid);

                    String platformInfo;

                    String socialId = "";
                    String platformType = "";
                    String isFirst = "";

                    if (payHandler != null) {
                        platformInfo = payHandler.getPlatformInfo();
                        if (!TextUtils.isEmpty(platformInfo)) {
                            // Expected layout is field 0 fallback id, field 1 platform type, field
                            // 2 social id, optional field 3 isFirst. An empty field 2 falls back to
                            // field 0.
                            String[] split = platformInfo.split(",");
                            // For "u1,2,,1" the social id falls back to "u1", the platform type is
                            // "2" and isFirst is "1". split drops trailing empty fields, so
                            // "u1,2," has only two fields and leaves all three values empty.
                            if (split.length > 2) {
                                socialId = split[2];

                                if (TextUtils.isEmpty(socialId)) {
                                    socialId = split[0];
                                }

                                platformType = split[1];
                                isFirst = split.length > 3 ? split[3] : "";
                            }
                        }
                    } else {
                        // Without a pay handler the request is dropped before any network work
                        // starts.
                        callbackFail();
                        return;
                    }

                    String imei = getImei();
                    String mcc = getMcc();

                    String ipaddress = getLocalHostIp();

                    // This map is used only to compute the signature; the form list below carries
                    // the same seven names and values, and the two must stay in step or the
                    // signature no longer describes the sent fields.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("socialId", socialId);
                    params.put("platformType", platformType);
                    params.put("imei", imei);
                    params.put("productCode", gId);
                    params.put("macaddress", mcc);
                    params.put("ipaddress", ipaddress);
                    params.put("isFirst", isFirst);

                    String sign = RequestSigner.sign("POST", sURI, params, UNICOM_KEY);

                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    list.add(new BasicNameValuePair("socialId", socialId));
                    list.add(new BasicNameValuePair("platformType", platformType));
                    list.add(new BasicNameValuePair("imei", imei));
                    list.add(new BasicNameValuePair("productCode", gId));
                    list.add(new BasicNameValuePair("macaddress", mcc));
                    list.add(new BasicNameValuePair("ipaddress", ipaddress));
                    list.add(new BasicNameValuePair("isFirst", isFirst));
                    list.add(new BasicNameValuePair("sign", sign));

                    HttpPost httpPost = new HttpPost(sURL);
                    HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
                    httpPost.setEntity(entity);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    // The body is read before the status check, so it is logged for error
                    // responses too.
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    Log.d("unicompay--", "result---" + result);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        if (TextUtils.isEmpty(result)) {
                            callbackFail();
                            return;
                        }

                        JSONObject root = new JSONObject(result);
                        // getInt throws if res_code is missing or not numeric, and the catch turns
                        // that into a failure.
                        int res_code = root.getInt("res_code");
                        if (res_code == 0) {
                            mCpOrderId = root.optString("oid");
                            if (!TextUtils.isEmpty(mCpOrderId)) {
                                // Copied to a final local so the posted Runnable captures this
                                // request's id rather than the shared field.
                                final String cpOrderId = mCpOrderId;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        unicomPayOnline(gId, cpOrderId);
                                    }
                                });
                                return;
                            }
                        }

                    }
                    // Reached for a non-200 status, a non-zero res_code, or a zero res_code with
                    // an empty oid.
                    callbackFail();

                } catch (Exception e) {
                    // Network, encoding and JSON errors all end here as a single failure.
                    Log.e("unicom", "getorderid exception.", e);
                    callbackFail();
                }
            }

        }.start();
    }

    /**
     * 获取IMEI
     */
    private String getImei() {
        // The IMEI is cached after the first non-empty read; with no live activity, or when the
        // lookup throws, the current cached value is returned as it is.
        Context ref = getRef();
        if (ref != null && TextUtils.isEmpty(mImei)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) ref.getSystemService(Context.TELEPHONY_SERVICE);
                mImei = telephonyManager.getDeviceId();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mImei;
    }

    /**
     * 获取MCC（国家代码）
     */
    private String getMcc() {
        // Takes the first three characters of the SIM operator code, so "12345" gives "123". A
        // shorter or missing code, or no live activity, gives an empty string that is not cached,
        // so the next call tries again.
        if (!TextUtils.isEmpty(mMcc)) {
            return mMcc;
        }
        Context ref = getRef();
        if (ref == null) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ref.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = telephonyManager.getSimOperator();
            if (networkOperator != null && networkOperator.length() >= 3) {
                mMcc = networkOperator.substring(0, 3);
                return mMcc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLocalHostIp() {

        String ipaddress = "";
        try {
            if (!TextUtils.isEmpty(mIpAddress)) {
                return mIpAddress;
            }
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // 用户过滤IPV6地址
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        String[] split = ipaddress.split("\\.");
                        int i = 0;
                        for (String octet : split) {
                            if (octet.length() != 3) {
                                StringBuilder paddedOctet = new StringBuilder();
                                int j = 3 - octet.length();
                                for (; j > 0; j--) {
                                    paddedOctet.append("0");
                                }
                                // split[i] is the same string as octet, because i tracks octet's
                                // index, so the padded value replaces that entry in place.
                                paddedOctet.append(split[i]);
                                split[i] = paddedOctet.toString();
                            }
                            i++;
                        }
                        StringBuilder sb = new StringBuilder();
                        for (String octet : split) {
                            sb.append(octet);
                        }
                        mIpAddress = sb.toString();
                        return mIpAddress;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIpAddress;
    }

}
