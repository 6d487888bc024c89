package com.ixvotec.sharebase.launch;

/**
 * 启动侦听器标识
 */
public interface LaunchListener {

}
