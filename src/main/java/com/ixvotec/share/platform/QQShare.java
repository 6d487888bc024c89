/*
 * Sends a share to QQ through the activity callback held by ShareManager, then records both the
 * launch and the later outcome. share stores the ShareInfo, copies its fields into ShareParams and
 * passes them to the callback's sendToQq. onActivityResult reads that stored ShareInfo, so share
 * must run before any result arrives. A request code of -1 is handled as this share's result and
 * closes it, while any other code is handed back to the same activity callback.
 */
package com.ixvotec.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvotec.share.ShareCodes;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.callback.ActivityShareCallback;
import com.ixvotec.sharebase.callback.ShareMarker;
import com.ixvotec.util.Logger;

public class QQShare extends ShareChannel implements ShareMarker {

    /**
     * Kept from share so onActivityResult can compute the channel and type codes; it stays null
     * until share has run.
     */
    private ShareInfo content;

    public QQShare(Context context) {
        super(context, com.ixvotec.share.ShareChannel.QQ);
    }

    @Override
    public void share(ShareInfo content) {
        this.content = content;
        ShareManager shareManager = ShareManager.getInstance();
        ActivityShareCallback activityCb = shareManager.getActivityCallback();
        if(activityCb != null){
            // Takes this object out of ShareManager's markers before the launch; the WeChat
            // channels add themselves there instead.
            shareManager.removeMarker(this);

            // The cast requires this channel to have been built with an Activity context; any
            // other Context throws ClassCastException here.
            Activity activity = (Activity) this.context;
            ShareParams params = new ShareParams();
            params.setShareUrl(content.getShareUrl());
            params.setAppName(content.getAppName());
            params.setShareDescription(content.getShareDescription());

            params.setPreviewBitmap(content.getPreviewBitmap());
            // The preview image URL is fixed here rather than taken from the ShareInfo.
            params.setPreviewImageUrl("http://dl.game.example/static/res/6d/0a/share2.jpg");

            activityCb.sendToQq(activity, params);
        }

        //分享发起
        int channelCode = ShareCodes.toChannelCode(this.content.getShareChannel());
        int shareType = ShareCodes.toShareTypeCode(this.content.getShareChannel(), this.content.getShareType());
        int from = ShareCodes.getSourceCode();
        // The launch is reported with status 2 even when no activity callback was registered and
        // nothing was sent.
        ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ShareDebug", "qq onActivityResult "+requestCode + "..."+resultCode);
        Logger.debug("QQShare", "onActivityResult");
        // A request code of -1 marks this share's result. Result codes 1, 2 and 3 become
        // reportResult(10, 1), (10, 2) and (10, 0), with report statuses 3, 5 and 4. Any other
        // result code reports nothing but still ends the share.
        if(requestCode == -1) {
            int shareChannel = ShareCodes.toChannelCode(content.getShareChannel());
            int shareType = ShareCodes.toShareTypeCode(content.getShareChannel(), content.getShareType());
            int from = ShareCodes.getSourceCode();
            switch (resultCode){
                case 1:
                    reportResult(10, 1);
                    ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 3);
                    break;
                case 2:
                    reportResult(10, 2);
                    ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 5);
                    break;
                case 3:
                    reportResult(10, 0);
                    ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 4);
                    break;
            }
            // For every result under request code -1, the channel is detached from ShareHelper's
            // result delivery and then finished.
            ShareHelper.getInstance().unRegisterActivityResult(this);
            finishShare();
        }else{
            // Other request codes belong to the QQ callback and are forwarded unchanged; with no
            // callback they are dropped.
            ShareManager shareManager = ShareManager.getInstance();
            ActivityShareCallback callback = shareManager.getActivityCallback();
            if(callback != null){
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
