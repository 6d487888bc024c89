package com.ixvotec.channel;

public class ChannelSupport {

    /** True when this build's channel belongs to a known group, domestic or overseas. */
    public static boolean isSupported() {
        return !PayProcessChecker.isLateChannel();
    }
}
