/*
 * Stand-in for the DMC data SDK. There is no DMC service here: it keeps what it is started with
 * and whether the app lets it run.
 */
package com.cmcm.dmc.sdk;

import android.content.Context;

public class DmcSdk {
    private static final DmcSdk instance = new DmcSdk();
    private Context context;
    private int appId;
    private DmcConfigProvider configProvider;
    private boolean enabled = true;

    public static DmcSdk getInstance() {
        return instance;
    }

    public void init(Context context, int appId, DmcConfigProvider provider) {
        this.context = context;
        this.appId = appId;
        this.configProvider = provider;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
