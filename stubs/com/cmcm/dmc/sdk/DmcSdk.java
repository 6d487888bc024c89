/*
 * Stand-in for the DMC data SDK. There is no DMC service here: it is started and switched on or
 * off, and collects nothing.
 */
package com.cmcm.dmc.sdk;

import android.content.Context;

public class DmcSdk {
    private static final DmcSdk instance = new DmcSdk();

    public static DmcSdk getInstance() {
        return instance;
    }

    public void init(Context context, int appId, DmcConfigProvider provider) {
    }

    public void setEnabled(boolean enabled) {
    }
}
