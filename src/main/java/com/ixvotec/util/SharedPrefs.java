/*
 * Static front over one SharedPrefsImpl that init stores; every getter and setter forwards to that
 * object, so init has to run before any other call here. Each put opens its own editor, writes one
 * key and applies it, so several puts are separate writes.
 */
package com.ixvotec.util;

import android.content.Context;

import com.ixvotec.util.prefs.SharedPrefsImpl;

/**
 * Process-wide preferences of the app. GameApp initialises it at start-up.
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "tiles2_prefs";
    private static SharedPrefsImpl prefs;

    public static void init(Context context, SharedPrefsImpl impl) {
        // A later init replaces the stored impl, and later calls go to the new one.
        prefs = impl;
    }

    public static String getPrefsName() {
        return PREFS_NAME;
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static String getString(String key) {
        // The one-argument form is getString with "" as the default.
        return getString(key, "");
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
