package com.ixvotec.sharebase.callback;

import android.app.Activity;
import android.content.Intent;

import com.ixvotec.sharebase.ShareParams;

/**
 * 通过Activity分享的回调: sends a share from an activity and takes the platform's answer from its
 * onActivityResult.
 */
public interface ActivityShareCallback {

    public void sendToQq(Activity activity, ShareParams params);

    public void sendToQzone(Activity activity, ShareParams params);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

}
