/*
 * Stand-in for the cloud-config SDK's manager: which of its config servers (overseas, domestic)
 * the app uses. There is no server here.
 */
package com.ijinshan.cloudconfig.deepcloudconfig;

import android.util.Log;

public class DeepCloudConfigMgr {
    private static final DeepCloudConfigMgr instance = new DeepCloudConfigMgr();

    public static DeepCloudConfigMgr getInstance() {
        return instance;
    }

    public void init(boolean overseas, boolean domestic) {
        Log.d("cloudconfig", "overseas " + overseas + ", domestic " + domestic);
    }
}
