package com.ixvotec.sharebase;

/**
 * 分享工具: the app's page for a package.
 */
public class ShareUtil {

    public static String getAppUrl(String packageName) {
        return "http://downloads.example/download.html";
    }
}
