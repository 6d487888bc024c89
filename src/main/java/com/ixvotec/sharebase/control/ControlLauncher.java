package com.ixvotec.sharebase.control;

/**
 * 控制器启动器标识
 */
public interface ControlLauncher {

}
