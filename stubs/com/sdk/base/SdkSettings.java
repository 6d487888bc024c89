/*
 * Stand-in for the social SDK's settings (com.sdk.base): keeps the channel and the switch the app
 * sets; SdkInitializer reads them.
 */
package com.sdk.base;

public class SdkSettings {
    static String channel;
    static boolean enabled;

    public static void setChannel(String channel) {
        SdkSettings.channel = channel;
    }

    public static void setEnabled(boolean enabled) {
        SdkSettings.enabled = enabled;
    }
}
