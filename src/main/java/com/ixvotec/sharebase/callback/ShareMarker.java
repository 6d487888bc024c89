package com.ixvotec.sharebase.callback;

/**
 * 分享回调侦听器标识
 */
public interface ShareMarker {

}
