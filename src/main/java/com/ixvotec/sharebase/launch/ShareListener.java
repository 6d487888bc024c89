package com.ixvotec.sharebase.launch;

/**
 * 分享结果侦听器标识
 */
public interface ShareListener {

}
