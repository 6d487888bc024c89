package com.ixvotec.sharebase;

/**
 * 平台回调标识: a login that the platform modules report to.
 */
public interface PlatformCallback {

    public interface Listener {
    }

}
