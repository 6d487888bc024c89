/*
 * Stand-in for the social SDK's settings (com.sdk.base): keeps the channel the app sets, which
 * SdkInitializer reads; the switch has nothing to turn on here.
 */
package com.sdk.base;

public class SdkSettings {
    static String channel;

    public static void setChannel(String channel) {
        SdkSettings.channel = channel;
    }

    public static void setEnabled(boolean enabled) {
    }
}
