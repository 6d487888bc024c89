/*
 * Stand-in for the social SDK's core entry (com.social.sdk.core), the same SDK as
 * com.sdk.base.social.SocialSdk under another package: it hands each call to that stand-in.
 */
package com.social.sdk.core;

import android.app.Activity;

public class SocialSdk {

    public static void onResume(Activity activity) {
        com.sdk.base.social.SocialSdk.onResume(activity);
    }

    public static void onPause(Activity activity) {
        com.sdk.base.social.SocialSdk.onPause(activity);
    }

    public static void onActivityResumed(Activity activity) {
        onResume(activity);
    }

    public static void onActivityPaused(Activity activity) {
        onPause(activity);
    }
}
