/*
 * Thin wrapper over the private "update_prefs" SharedPreferences; each getInstance call builds a
 * new wrapper over the same store.
 */
package com.ixvotec.game.update.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The update package's own preferences. */
public class UpdatePrefs {
	private final SharedPreferences prefs;

	private UpdatePrefs(Context context) {
		prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
	}

	/** Null without a context. */
	public static UpdatePrefs getInstance(Context context) {
		return context == null ? null : new UpdatePrefs(context);
	}

	public String getString(String key) {
		// A missing key reads as "", never null.
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		// apply writes to disk in the background, but the new value can be read at once.
		prefs.edit().putString(key, value).apply();
	}
}
