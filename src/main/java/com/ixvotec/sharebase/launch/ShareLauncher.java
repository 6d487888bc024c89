/*
 * Two ways to start a share: plain text for a named platform, or with a ShareListener.
 */
package com.ixvotec.sharebase.launch;

import android.content.Context;

/**
 * 分享启动接口
 */
public interface ShareLauncher {

    void shareText(Context context, String shareTxt, String platformName);

    void shareWithCallback(Context context, ShareListener callback);

}
