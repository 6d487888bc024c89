/*
 * Stand-in for the social SDK's start-up (com.sdk.base): notes the activity and channel it
 * starts with in the log; there is no SDK service to connect to.
 */
package com.sdk.base;

import android.app.Activity;
import android.util.Log;

public class SdkInitializer {

    public static void init(Activity activity) {
        Log.d("SdkInitializer", "init " + activity.getClass().getSimpleName() + " channel="
                + SdkSettings.channel);
    }
}
