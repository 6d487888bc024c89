package com.ixvotec.game;

/**
 * Watches the player's account: reports each change of its state to the listener, and whether it
 * is ready (the account service has answered) for what the listener does then.
 */
public class AccountStateMonitor {

    public enum AccountState {
        SIGNED_OUT, SIGNED_IN
    }

    public interface StateListener {
        void onAccountStateChanged(AccountState state);
    }

    private static AccountStateMonitor instance = null;

    private StateListener listener = null;

    private AccountState state = null;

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

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    synchronized void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears only a state that differs from the last one.
     */
    public void setState(AccountState state) {
        StateListener listener;
        synchronized (this) {
            if (state == this.state) {
                return;
            }
            this.state = state;
            listener = this.listener;
        }
        if (listener != null) {
            listener.onAccountStateChanged(state);
        }
    }
}
