package com.ixvotec.webview.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Tells an open web page that its stored data changed (WebViewActivity listens for it).
 */
public class WebBroadcast {
    public static final String ACTION_DATA_CHANGED = "com.ixvotec.webview.action.DATA_CHANGED";

    public static void send(Context context) {
        Intent intent = new Intent(ACTION_DATA_CHANGED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
