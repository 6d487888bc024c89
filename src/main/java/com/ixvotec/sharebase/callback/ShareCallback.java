/*
 * Callback interface that is told, with the Context and the ShareData, when a share starts and
 * when it finishes.
 */
package com.ixvotec.sharebase.callback;

import android.content.Context;

import com.ixvotec.sharebase.ShareData;

/**
 * 分享状态回调接口
 */
public interface ShareCallback {

    public void onShareStart(Context context, ShareData data);

    public void onShareFinish(Context context, ShareData data);

}
