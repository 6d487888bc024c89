package com.ixvotec.util;

import com.ixvotec.channel.PayProcessChecker;

import java.util.Arrays;

public class ChannelCheck {

    /** The carrier channels, whose sharing is restricted. */
    public static boolean isRestricted() {
        return Arrays.asList("chinamobile", "unicom", "telecom").contains(PayProcessChecker.getChannelName());
    }
}
