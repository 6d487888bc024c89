package com.ixvotec.game;

/**
 * The player's account as the app sets it up. No account service reports a state in this build,
 * so the handler set here is not called.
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
    }
}
