/*
 * Stand-in for the cloud-config SDK's loader: loads the stored config into the store (see
 * com.ijinshan.cloudconfig.data.CloudConfigStore).
 */
package com.ijinshan.cloudconfig.deepcloudconfig;

import com.ijinshan.cloudconfig.data.CloudConfigStore;

public class DeepCloudConfigLoader {
    private static final DeepCloudConfigLoader instance = new DeepCloudConfigLoader();

    public static DeepCloudConfigLoader getInstance() {
        return instance;
    }

    public void load() {
        CloudConfigStore.getInstance().load();
    }
}
