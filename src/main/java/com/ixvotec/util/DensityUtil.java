package com.ixvotec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setLocale(Context context, String language, String country) {
        AppInfoUtil.setLocale(context, language, country);
    }

    public static void startActivity(Activity activity, Intent intent) {
        AppInfoUtil.startActivity(activity, intent);
    }
}
