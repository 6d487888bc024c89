package com.ixvotec.sharebase;

/**
 * 分享工具: the platform ids and the app's page for a package.
 */
public class ShareUtil {

    public static String getAppId(String packageName) {
        return AppIdHelper.getWechatAppId(packageName);
    }

    public static String getAppUrl(String packageName) {
        return "http://downloads.example/download.html";
    }
}
