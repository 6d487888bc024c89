package com.ixvotec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.ixvotec.channel.PayProcessChecker;

import org.cocos2dx.lib.Cocos2dxActivity;

/** Questions about the device and the build. */
public class DeviceInfo {

    /** A build for the domestic market. */
    public static boolean isDomestic() {
        return PayProcessChecker.isDomesticChannel();
    }

    public static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A screen of the large size class or bigger. */
    public static boolean isTablet() {
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The Tencent store's build. */
    public static boolean isTencentChannel() {
        return "yingyongbao".equals(PayProcessChecker.getChannelName());
    }

    /** A debuggable build, as installed on the developers' test devices. */
    public static boolean isTestDevice() {
        Context context = Cocos2dxActivity.getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Notification icons take an accent colour from Android 5.0. */
    public static boolean supportsNotificationIconColor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
