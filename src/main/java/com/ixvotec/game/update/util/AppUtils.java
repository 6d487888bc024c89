/*
 * Small helpers for the update package. Network checks and the version code come from the game's
 * shared utilities, and reports are tagged with the package name. The class also hands an APK path
 * to the system installer and reads the update switch from UpdatePrefs.
 */
package com.ixvotec.game.update.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvotec.channel.ChannelInfo;
import com.ixvotec.util.NetworkUtil;

import java.io.File;

public class AppUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		return NetworkUtil.getNetworkType(context) == NetworkUtil.NETWORK_WIFI;
	}

	public static int getVersionCode(Context context) {
		return ChannelInfo.getVersionCode(context);
	}

	/** The app a report comes from. */
	public static String getReportSource(Context context) {
		return context.getPackageName();
	}

	/** Hands the APK to the system installer. */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// This flag lets a context that is not an activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Updates were turned off (UpdateHelper.setEnabled). */
	public static boolean shouldSkipUpdate(Context context) {
		UpdatePrefs prefs = UpdatePrefs.getInstance(context);
		// getString returns "" for an unset key, so updates stay on unless the stored value is
		// exactly "false".
		return prefs != null && "false".equals(prefs.getString("update_enabled"));
	}
}
