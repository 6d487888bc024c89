/*
 * Stand-in for the Crasheye crash-reporting SDK. There is no crash service here: it keeps the app
 * key it is started with and whether it logs.
 */
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {
    private static String appKey;
    private static boolean logging = true;

    public static void initWithNativeHandle(Context context, String key) {
        appKey = key;
        if (logging) {
            Log.d("Crasheye", "started for " + appKey);
        }
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }
}
