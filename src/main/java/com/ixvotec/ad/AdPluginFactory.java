package com.ixvotec.ad;

import android.app.Activity;

import com.ad.network.NetworkAdPlugin;

/**
 * Makes the plugin of an ad network: 2 is the default network, 1 Xiaomi's; any other gives null.
 */
public class AdPluginFactory {

    public static AdPlugin create(Activity activity, int type, AdListener listener) {
        if (type != 1 && type != 2) {
            return null;
        }
        AdPlugin plugin = new NetworkAdPlugin();
        AdManager.register(type, plugin);
        return plugin;
    }
}
