/*
 * Stand-in for the cloud-config SDK's parameter holder: it takes the app's request-parameter
 * provider, which a pull from the config server would send; there is no server here.
 */
package com.ijinshan.cloudconfig.api;

import com.ijinshan.cloudconfig.a.a_2;

public class CloudParams {
    public static void setProvider(a_2 paramsProvider) {
    }
}
