package com.ixvotec.sharebase.control;

/**
 * 启动器
 */
public interface Launcher extends ControlLauncher {

}
