package com.ixvotec.game;

/**
 * Watches the player's account: whether it is ready (the account service has answered) for what
 * a state listener does then.
 */
public class AccountStateMonitor {

    public enum AccountState {
        SIGNED_OUT, SIGNED_IN
    }

    public interface StateListener {
        void onAccountStateChanged(AccountState state);
    }

    private static AccountStateMonitor instance = null;

    private boolean ready = false;

    public static synchronized AccountStateMonitor getInstance() {
        if (instance == null) {
            instance = new AccountStateMonitor();
        }
        return instance;
    }

    public synchronized boolean isReady() {
        return ready;
    }
}
