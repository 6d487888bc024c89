/*
 * Stand-in for the cloud-config SDK's initialiser: gives the store the app's context.
 */
package com.ijinshan.cloudconfig.init;

import android.content.Context;

import com.ijinshan.cloudconfig.data.CloudConfigStore;

public class CloudConfigInitializer {
    public static void init(Context context) {
        CloudConfigStore.getInstance().init(context);
    }
}
