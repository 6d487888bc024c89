/*
 * Keeps one account string per platform app id in the private "share_accounts" preferences. The
 * time of saving is stored beside it under appId + "_time". Saving overwrites both keys, removing
 * clears both, and reading builds a new Account from them.
 */
package com.ixvotec.sharebase;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号存储: the platform account (its token and when it was issued) kept per platform app id.
 */
public class AccountStore {

    private static final String PREFS_NAME = "share_accounts";
    private static final AccountStore instance = new AccountStore();

    public static class Account {
        public String value;
        /**
         * Milliseconds since the epoch at the last save, or 0 if the time key is missing.
         */
        public long time;
    }

    public static AccountStore getInstance() {
        return instance;
    }

    public void saveAccount(Context context, String appId, String value) {
        prefs(context).edit().putString(appId, value).putLong(appId + "_time", System.currentTimeMillis()).apply();
    }

    /**
     * Null when no account is stored for appId.
     */
    public Account getAccount(Context context, String appId) {
        SharedPreferences prefs = prefs(context);
        // Only the value key decides whether an account exists; the time key is not checked.
        if (!prefs.contains(appId)) {
            return null;
        }
        Account account = new Account();
        account.value = prefs.getString(appId, null);
        account.time = prefs.getLong(appId + "_time", 0);
        return account;
    }

    public void removeAccount(Context context, String appId) {
        prefs(context).edit().remove(appId).remove(appId + "_time").apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
