package com.ixvotec.ad;

import android.app.Activity;
import android.util.SparseArray;

/**
 * Finds the plugin AdPluginFactory made for an ad type; the latest one made for a type wins.
 */
public class AdManager {
    private static final SparseArray<AdPlugin> plugins = new SparseArray<AdPlugin>();

    static synchronized void register(int adType, AdPlugin plugin) {
        plugins.put(adType, plugin);
    }

    public static boolean isAdReady(Activity activity, int adPosId) {
        AdPlugin plugin = getAd(activity, adPosId, null);
        return plugin != null && plugin.isAvailable();
    }

    /**
     * Null when no plugin was made for the type.
     */
    public static synchronized AdPlugin getAd(Activity activity, int adType, AdListener listener) {
        return plugins.get(adType);
    }
}
