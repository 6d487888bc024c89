package com.ixvotec.data;

import android.content.Context;
import android.content.SharedPreferences;

/** Persistent key/value store of the app's own data, kept in a private preference file. */
public class DataStore {
    private static DataStore instance;
    private final SharedPreferences prefs;

    private DataStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("data_store", Context.MODE_PRIVATE);
    }

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Returns null when nothing is stored under the key. */
    public String get(String key) {
        return prefs.getString(key, null);
    }
}
