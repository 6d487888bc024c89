package com.ixvotec.webview.util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts the feedback page sends along with a player's feedback.
 */
public class FeedbackInfo {

    public static String getDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
