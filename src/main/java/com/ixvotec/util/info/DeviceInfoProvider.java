package com.ixvotec.util.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixvotec.util.AppInfoUtil;
import com.ixvotec.util.device.DeviceInfo;

import java.util.UUID;

/** The device's identifiers. Each reads "" where the system withholds it. */
public class DeviceInfoProvider {

    /** The app's own id for this install, made on first use and kept. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.primaryId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.secondaryId = getUuid(context);
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.clientVersion = AppInfoUtil.getVersionName(context, context.getPackageName());
        return info;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The hardware's own code: its IMEI. */
    public static String getDeviceCode(Context context) {
        return getImei(context);
    }
}
