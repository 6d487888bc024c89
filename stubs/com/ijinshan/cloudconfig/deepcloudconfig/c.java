/*
 * Stand-in for the cloud-config SDK's puller (short, obfuscated name): a(localVersion) pulls what
 * is newer than that version, b() pulls it all; here both re-read the stored config (see
 * com.ijinshan.cloudconfig.data.CloudConfigStore).
 */
package com.ijinshan.cloudconfig.deepcloudconfig;

import com.ijinshan.cloudconfig.core.CloudConfigClient;

public class c {
    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    public void a(String localVersion) {
        CloudConfigClient.refresh();
    }

    public void b() {
        CloudConfigClient.refresh();
    }
}
