package com.ixvotec.game.update.report;

import android.content.Context;

import com.ixvotec.game.update.util.AppUtils;

/**
 * Reports of the update steps, as one row of the "update_stats" table:
 * type 1 update dialog, 2 notification; from 1 automatic check, 2 notification, 3 the user's own;
 * force 1 forced, 2 optional; action 1 shown, 2 download started, 3 closed, 4 downloaded,
 * 50 notification shown, 51 notification opened.
 */
public class StatsReporter {
	private static final String TABLE = "update_stats";
	private static ReportListener listener;

	public static void setListener(ReportListener reportListener) {
		listener = reportListener;
	}

	public static void report(Context context, int type, int from, int versionCode, int force, int action) {
		reportEvent(AppUtils.getReportSource(context), type, from, 0, versionCode, force, action);
	}

	public static void reportEvent(String source, int type, int from, int extra, int versionCode, int force, int action) {
		ReportListener l = listener;
		if (l != null) {
			l.onReportData(TABLE, "source=" + source + "&type=" + type + "&from=" + from + "&extra=" + extra
					+ "&version=" + versionCode + "&force=" + force + "&action=" + action, true);
		}
	}
}
