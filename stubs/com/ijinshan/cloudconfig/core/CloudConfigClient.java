/*
 * Stand-in for the cloud-config SDK's client: set-up, the store's context, and refresh(), a pull
 * (see com.ijinshan.cloudconfig.data.CloudConfigStore).
 */
package com.ijinshan.cloudconfig.core;

import android.content.Context;
import android.util.Log;

import com.ijinshan.cloudconfig.data.CloudConfigStore;
import com.ijinshan.cloudconfig.init.CloudConfigInitializer;

/**
 * Setup keeps the channel and product only for refresh's log line, and refresh has the store pull.
 */
public class CloudConfigClient {
    private static String channel;
    private static String product;

    public static void setup(String channelName, String productName, boolean option1, boolean option2) {
        channel = channelName;
        product = productName;
    }

    public static void init(Context context) {
        CloudConfigInitializer.init(context);
    }

    public static void refresh() {
        Log.d("cloudconfig", "pull " + product + " channel " + channel);
        CloudConfigStore.getInstance().pull();
    }
}
