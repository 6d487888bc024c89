package com.ixvotec.channel;

import android.content.Context;
import android.content.pm.PackageManager;

/** The build's channel and version as the SDKs and reports take them. */
public class ChannelInfo {

    public static String getChannel(Context context) {
        return ChannelUtil.getChannelName(context);
    }

    /** The app's version code, or 0 when the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
