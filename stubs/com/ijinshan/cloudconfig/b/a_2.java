/*
 * Stand-in for the cloud-config SDK's store under its short (obfuscated) name: b(key, default)
 * reads what com.ijinshan.cloudconfig.data.CloudConfigStore records.
 */
package com.ijinshan.cloudconfig.b;

import com.ijinshan.cloudconfig.data.CloudConfigStore;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public String b(String key, String defValue) {
        return CloudConfigStore.getInstance().getString(key, defValue);
    }
}
