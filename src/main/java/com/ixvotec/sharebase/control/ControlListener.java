package com.ixvotec.sharebase.control;

/**
 * 控制器侦听器标识
 */
public interface ControlListener {

}
