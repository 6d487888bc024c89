/*
 * Stand-in for the social SDK (com.sdk.base.social): while enabled it logs each step it is told
 * of (tag "SocialSdk"); nothing is sent anywhere.
 */
package com.sdk.base.social;

import android.app.Activity;
import android.util.Log;

public class SocialSdk {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        SocialSdk.enabled = enabled;
    }

    public static void init(Activity activity) {
        log("init", activity);
    }

    public static void onResume(Activity activity) {
        log("onResume", activity);
    }

    public static void onPause(Activity activity) {
        log("onPause", activity);
    }

    private static void log(String step, Activity activity) {
        if (enabled) {
            Log.d("SocialSdk", step + " " + activity.getClass().getSimpleName());
        }
    }
}
