package com.ixvotec.ipc;

import com.cmcm.dmc.sdk.DmcSdk;

/**
 * Passes the game's switches to the SDKs that run beside it: the DMC SDK is off while a song is
 * played.
 */
public class SyncIpcProvider {

    public static void setDmcSdkEnabled(boolean enabled) {
        DmcSdk.getInstance().setEnabled(enabled);
    }
}
