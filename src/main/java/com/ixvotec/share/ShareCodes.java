package com.ixvotec.share;

/**
 * The codes the share reports carry: the content channel a share was configured with, its share
 * type within that channel, and the screen it started from (ShareConfig.shareSource).
 */
public class ShareCodes {

    public static int toChannelCode(int shareChannel) {
        return shareChannel;
    }

    /**
     * The channel's hundreds plus the share type, e.g. channel 2 shared to WeChat (6) gives 206.
     */
    public static int toShareTypeCode(int shareChannel, int shareType) {
        return shareChannel * 100 + shareType;
    }

    public static int getSourceCode() {
        return ShareConfig.shareSource;
    }
}
