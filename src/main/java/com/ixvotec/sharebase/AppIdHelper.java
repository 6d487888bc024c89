package com.ixvotec.sharebase;

/**
 * The ids this build's package is registered under with the platforms. The real ids are issued
 * by the platforms and are not part of this source.
 */
public class AppIdHelper {

    public static String getQQAppId(String packageName) {
        return "YOUR_QQ_APP_ID";
    }

    public static String getWechatAppId(String packageName) {
        return "YOUR_WECHAT_APP_ID";
    }
}
