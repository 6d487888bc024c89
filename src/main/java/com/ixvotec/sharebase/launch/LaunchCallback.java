package com.ixvotec.sharebase.launch;

/**
 * 启动回调标识
 */
public interface LaunchCallback extends ShareListener {

}
