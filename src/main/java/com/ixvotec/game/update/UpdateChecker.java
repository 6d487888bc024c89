/*
 * Runs the update check. check sets the checking flag and runs query on the background executor.
 * Back on the main thread it clears the flag, opens the update dialog when asked to, and hands the
 * result to the callback. query builds the GET request from the static channel id and purchase
 * flag; setChannelId and setPurchased fill these, and init and saveState carry the purchase flag
 * through UpdatePrefs. query then turns the JSON answer into an UpdateInfo. checkUpdate goes
 * through UpdateService instead, and the notification form of check adds a stats report.
 */
package com.ixvotec.game.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvotec.game.update.bean.UpdateInfo;
import com.ixvotec.game.update.download.UpdateService;
import com.ixvotec.game.update.report.ReportListener;
import com.ixvotec.game.update.report.StatsReporter;
import com.ixvotec.game.update.ui.WhilteTileUpdateDialog;
import com.ixvotec.game.update.util.ApkFileUtils;
import com.ixvotec.game.update.util.AppUtils;
import com.ixvotec.game.update.util.FileMd5;
import com.ixvotec.game.update.util.UpdateLogger;
import com.ixvotec.game.update.util.UpdatePrefs;
import com.ixvotec.util.async.BackgroundExecutor;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the update server for the newest version.
 * Request: GET {server}?package=&versionCode=&channel=&purchased=&background=&initiative= (flags 0/1),
 * the server's address being the update pref "update_server_url".
 * Answer: a JSON object with UpdateInfo's fields (versionCode, downloadUrl, md5 in lower-case hex,
 * forceUpdate, title, description, showNotification, notificationTitle, notificationContent).
 * Only a versionCode above the installed one is an update; no answer is none.
 */
public class UpdateChecker {
	private static final String DEFAULT_SERVER = "http://update.example/api/update/check";

	private static int channelId;
	private static boolean purchased;
	/**
	 * The flag is volatile because it is set on the caller's thread, cleared on the main thread,
	 * and may be read from either.
	 */
	private static volatile boolean checking;

	public interface UpdateCheckCallback {
		/** On the main thread; null when there is no update. */
		void onResult(UpdateInfo info);
	}

	/** Restores the state saveState kept. */
	public static void init(Context context) {
		UpdatePrefs prefs = UpdatePrefs.getInstance(context);
		if (prefs != null) {
			// Only the stored text "true" sets purchased; any other value, or none, sets it false.
			purchased = "true".equals(prefs.getString("purchased"));
		}
	}

	public static void saveState(Context context) {
		UpdatePrefs prefs = UpdatePrefs.getInstance(context);
		if (prefs != null) {
			prefs.putString("purchased", String.valueOf(purchased));
		}
	}

	public static void setPurchased(boolean isPurchased) {
		purchased = isPurchased;
	}

	public static void setChannelId(int id) {
		channelId = id;
	}

	public static void setReportListener(ReportListener listener) {
		StatsReporter.setListener(listener);
	}

	/**
	 * The context is not used. The flag is true from the start of check until its result is
	 * delivered on the main thread.
	 */
	public static boolean isUpdating(Context context) {
		return checking;
	}

	/** The whole APK of this version is on the device. */
	public static boolean isApkDownloaded(Context context, UpdateInfo info) {
		if (info == null) {
			return false;
		}
		File file = new File(ApkFileUtils.getApkPath(context, info, false));
		// The APK counts as downloaded only when its MD5 matches the one the server sent, so a
		// partial or corrupt file fails the test.
		return file.isFile() && TextUtils.equals(info.md5, FileMd5.getMd5(file));
	}

	/** A background check by UpdateService, which downloads the update on Wi-Fi. */
	public static void checkUpdate(Context context, boolean isInitiative) {
		Bundle extras = new Bundle();
		extras.putBoolean("is_background", true);
		extras.putBoolean("is_initiative", isInitiative);
		UpdateService.start(context, extras);
	}

	/** The update notification was opened: shows the update again and reports it. */
	public static void check(final Context context, final int type, final int from, final int action) {
		// This runs as a foreground, user-initiated check and opens the dialog on the same
		// context. The report's fifth value is 1 for a forced update and 2 otherwise, and nothing
		// is reported when no update is found.
		check(context, false, true, context, new UpdateCheckCallback() {
			@Override
			public void onResult(UpdateInfo info) {
				if (info != null) {
					StatsReporter.report(context, type, from, info.versionCode, info.forceUpdate ? 1 : 2, action);
				}
			}
		});
	}

	/**
	 * Checks on a background thread; an update found opens the update dialog on dialogContext
	 * unless it is null.
	 */
	public static void check(Context context, final boolean isBackground, final boolean isInitiative,
			final Context dialogContext, final UpdateCheckCallback callback) {
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		// The flag is set before the task is queued, so isUpdating is already true when check
		// returns.
		checking = true;
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final UpdateInfo info = query(appContext, isBackground, isInitiative);
				handler.post(new Runnable() {
					@Override
					public void run() {
						checking = false;
						if (info != null && dialogContext != null) {
							WhilteTileUpdateDialog.launch(dialogContext, info, isInitiative);
						}
						if (callback != null) {
							callback.onResult(info);
						}
					}
				});
			}
		});
	}

	private static UpdateInfo query(Context context, boolean isBackground, boolean isInitiative) {
		// An empty or absent server pref falls back to the built-in address.
		String server = UpdatePrefs.getInstance(context).getString("update_server_url");
		if (TextUtils.isEmpty(server)) {
			server = DEFAULT_SERVER;
		}
		int installed = AppUtils.getVersionCode(context);
		HttpURLConnection conn = null;
		try {
			// Only the package name needs encoding, since the other values are numbers or 0/1
			// flags. For installed version 120, channel 5, purchased, a background non-initiative
			// check gives "&versionCode=120&channel=5&purchased=1&background=1&initiative=0".
			String url = server + "?package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
					+ "&versionCode=" + installed + "&channel=" + channelId + "&purchased=" + (purchased ? 1 : 0)
					+ "&background=" + (isBackground ? 1 : 0) + "&initiative=" + (isInitiative ? 1 : 0);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 is logged and treated as no update.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				UpdateLogger.log("check answered " + conn.getResponseCode());
				return null;
			}
			StringBuilder body = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String line;
				// readLine drops the line breaks, which JSON does not need between tokens.
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}
			} finally {
				reader.close();
			}
			JSONObject json = new JSONObject(body.toString());
			UpdateInfo info = new UpdateInfo();
			info.versionCode = json.optInt("versionCode");
			// A missing versionCode reads as 0, so it counts as no update, as does any version not
			// above the installed one; for example, installed 120 and an answer of 120 give null.
			if (info.versionCode <= installed) {
				UpdateLogger.log("no newer version: " + info.versionCode);
				return null;
			}
			info.downloadUrl = json.optString("downloadUrl");
			info.md5 = json.optString("md5");
			info.forceUpdate = json.optBoolean("forceUpdate");
			info.title = json.optString("title");
			info.description = json.optString("description");
			info.showNotification = json.optBoolean("showNotification");
			info.notificationTitle = json.optString("notificationTitle");
			info.notificationContent = json.optString("notificationContent");
			// prefKey is "update_" followed by the version, for example "update_121" for version
			// 121.
			info.prefKey = "update_" + info.versionCode;
			return info;
		} catch (Exception e) {
			UpdateLogger.logError(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
