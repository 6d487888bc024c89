/*
 * Stand-in for the cloud-config SDK's parameter holder: keeps the app's request-parameter
 * provider, which a pull from the config server would send.
 */
package com.ijinshan.cloudconfig.api;

import com.ijinshan.cloudconfig.a.a_2;

public class CloudParams {
    private static a_2 provider;

    public static void setProvider(a_2 paramsProvider) {
        provider = paramsProvider;
    }
}
