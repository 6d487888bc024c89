package com.ixvotec.game;

/**
 * The player's account as the app sets it up; the account state goes to the handler set here.
 */
public class AccountManager {

    private static AccountManager instance = null;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void setAccountStateHandler(AccountStateMonitor.StateListener handler) {
        AccountStateMonitor.getInstance().setListener(handler);
    }
}
