package com.ixvotec.webview.ipc.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The data the web pages read: what the game stores before it opens a page (player info, diamond
 * count, device JSON) and the song unlock state it answers a page with.
 */
public class WebDataStore {
    private static final String PREFS_NAME = "web_data_store";
    private static WebDataStore instance;
    private final SharedPreferences prefs;

    private WebDataStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized WebDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new WebDataStore(context);
        }
        return instance;
    }

    public void put(String key, Object value) {
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void setPlayerInfo(String playerInfo) {
        put("player_info", playerInfo);
    }

    public void setUnlockState(String unlockState) {
        put("unlock_state", unlockState);
    }
}
