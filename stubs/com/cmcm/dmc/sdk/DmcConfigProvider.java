/*
 * Stand-in for the DMC SDK's config hook: the SDK reads its switches from the app's cloud config
 * through it.
 */
package com.cmcm.dmc.sdk;

public interface DmcConfigProvider {
    boolean getBooleanValue(Integer funcId, String section, String key, boolean defaultValue);

    int getIntValue(Integer funcId, String section, String key, int defaultValue);
}
