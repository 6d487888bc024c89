package com.ixvotec.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

import com.ixvotec.channel.ChannelUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** The app's own package: version, install state, market page, locale; starting activities. */
public class AppInfoUtil {
    /** getStatus: installed fresh, or updated over an earlier version. */
    private static final int STATUS_NEW_INSTALL = 0;
    private static final int STATUS_UPDATED = 1;

    /** The app's package, version and channel as JSON. */
    public static String getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("package", context.getPackageName());
            json.put("versionName", info.versionName);
            json.put("versionCode", info.versionCode);
            json.put("channel", ChannelUtil.getChannelName(context));
        } catch (PackageManager.NameNotFoundException e) {
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /** The device's identifiers: the Android id. */
    public static String[] getIds() {
        Context context = Cocos2dxActivity.getContext();
        String androidId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new String[] { androidId };
    }

    /** Whether this install is the first of the app on the device or an update over another. */
    public static int getStatus() {
        Context context = Cocos2dxActivity.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime ? STATUS_NEW_INSTALL : STATUS_UPDATED;
        } catch (Exception e) {
            return STATUS_NEW_INSTALL;
        }
    }

    /** The installed version name of the package, or "" when it is not installed. */
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return AppInstallUtil.isInstalled(Cocos2dxActivity.getContext(), packageName);
    }

    /** Opens the app's page in the store. */
    public static void openMarket(Context context) {
        AppLinkUtil.open("market://details?id=" + context.getPackageName(), context);
    }

    /** Sets the app's language and country, e.g. "zh" and "CN". */
    public static void setLocale(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Starts the activity; an intent no app handles is dropped. */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
