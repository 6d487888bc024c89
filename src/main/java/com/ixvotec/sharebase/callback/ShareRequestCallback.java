/*
 * Starts a share from the given context with the given parameters, in one method.
 */
package com.ixvotec.sharebase.callback;

import android.content.Context;

import com.ixvotec.sharebase.ShareParams;

/**
 * 分享请求回调
 */
public interface ShareRequestCallback {

    public void startShare(Context context, ShareParams params);

}
