/*
 * Contract for a share controller: start and stop it, attach a ControlLauncher and a
 * ShareListener, ask whether it is ready, supported and installed, get its platform name, and
 * toggle it with enable.
 */
package com.ixvotec.sharebase.control;

import com.ixvotec.sharebase.launch.ShareListener;

/**
 * 分享控制器
 */
public interface ShareController {

    public void start();

    public void stop();

    public void setLauncher(ControlLauncher launcher);

    public void setListener(ShareListener callback);

    /**
     * 是否已经准备好
     */
    public boolean isReady();

    /**
     * 是否支持传播
     */
    public boolean isSupported();

    /**
     * 是否安装好了第三方应用
     */
    public boolean isInstalled();

    /**
     * 获取平台的名称
     */
    public String getPlatformName();

    /**
     * 设置是否可见
     */
    public boolean enable(boolean eable);

}
