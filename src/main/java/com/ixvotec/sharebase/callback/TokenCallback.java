package com.ixvotec.sharebase.callback;

import com.ixvotec.sharebase.launch.ShareListener;

/**
 * 令牌刷新回调
 */
public interface TokenCallback extends ShareListener {

}
