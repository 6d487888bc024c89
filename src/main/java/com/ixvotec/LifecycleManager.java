package com.ixvotec;

import com.ixvotec.sharebase.PlatformLogin;
import com.ixvotec.sharebase.control.ControlListener;

/**
 * Holds the parts the game activity registers as it starts: the WeChat controller listener, the
 * platform login and the activity's callback. A later registration replaces the earlier one.
 */
public class LifecycleManager {

    /** Told of the activity's lifecycle; implementors override only what they need. */
    public interface Callback {
    }

    private static LifecycleManager instance = null;

    private ControlListener weChat = null;

    private PlatformLogin login = null;

    private Callback callback = null;

    public static synchronized LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }
        return instance;
    }

    public void registerWeChat(ControlListener weChat) {
        this.weChat = weChat;
    }

    public void registerLogin(PlatformLogin login) {
        this.login = login;
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }
}
