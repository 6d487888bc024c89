package com.ixvotec.game.update.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The update package's own preferences. */
public class UpdatePrefs {
	private static UpdatePrefs instance;
	private final SharedPreferences prefs;

	private UpdatePrefs(Context context) {
		prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
	}

	/** Null without a context. */
	public static synchronized UpdatePrefs getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new UpdatePrefs(context.getApplicationContext());
		}
		return instance;
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
