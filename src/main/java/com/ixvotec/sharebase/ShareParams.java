package com.ixvotec.sharebase;

/**
 * 分享参数: the ShareData a channel fills in for one share.
 */
public class ShareParams extends ShareData {
}
