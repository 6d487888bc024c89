/*
 * Writes the update package's debug messages and error stack traces to the shared Logger under the
 * tag "UpdateSdk".
 */
package com.ixvotec.game.update.util;

import android.util.Log;

import com.ixvotec.util.Logger;

/** The update package's log. */
public class UpdateLogger {
	private static final String TAG = "UpdateSdk";

	public static void log(String msg) {
		Logger.debug(TAG, msg);
	}

	public static void logError(Exception e) {
		Logger.error(TAG, Log.getStackTraceString(e));
	}
}
