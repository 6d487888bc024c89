package com.ixvotec.game.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixvotec.game.update.bean.UpdateInfo;

import java.io.File;
import java.util.Locale;

/** The downloaded APK: one file per offered version, in the app's external files. */
public class ApkFileUtils {

	/**
	 * With create, the folder is made first; empty when there is no external storage.
	 */
	public static String getApkPath(Context context, UpdateInfo info, boolean create) {
		File dir = getApkDir(context);
		if (dir == null || (create && !dir.isDirectory() && !dir.mkdirs())) {
			return "";
		}
		return new File(dir, "update_" + info.versionCode + ".apk").getPath();
	}

	public static void deleteApk(Context context) {
		File dir = getApkDir(context);
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** The file is an APK of this app. */
	public static boolean isApkValid(Context context, UpdateInfo info) {
		String path = getApkPath(context, info, false);
		if (path.length() == 0 || !new File(path).isFile()) {
			return false;
		}
		PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return packageInfo != null && context.getPackageName().equals(packageInfo.packageName);
	}

	public static String formatSize(long size) {
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		}
		return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
	}

	private static File getApkDir(Context context) {
		File root = context.getExternalFilesDir(null);
		return root == null ? null : new File(root, "update");
	}
}
