/*
 * Sends a share to QQ Zone through ShareManager's activity callback and reports the launch and the
 * outcome. share saves the ShareInfo, fills ShareParams and calls sendToQzone with the context
 * cast to Activity. onActivityResult depends on that saved ShareInfo, so it must follow share.
 * Request code -1 ends the share with a report, and other codes go to the activity callback.
 */
package com.ixvotec.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.share.ShareCodes;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.callback.ActivityShareCallback;
import com.ixvotec.sharebase.callback.ShareMarker;

public class QQZoneShare extends ShareChannel implements ShareMarker {

    /**
     * Null until share stores it; onActivityResult dereferences it for the report codes.
     */
    private ShareInfo content;

    public QQZoneShare(Context context) {
        // Registers under the same channel constant that QQShare passes to the superclass.
        super(context, com.ixvotec.share.ShareChannel.QQ);
    }

    @Override
    public void share(ShareInfo content) {
        this.content = content;
        ShareManager shareManager = ShareManager.getInstance();
        ActivityShareCallback activityCb = shareManager.getActivityCallback();
        if(activityCb != null){
            // Removed from the marker set before the hand-off, as QQShare does.
            shareManager.removeMarker(this);

            // Throws ClassCastException unless the context given to the constructor is an
            // Activity.
            Activity activity = (Activity) this.context;
            ShareParams params = new ShareParams();
            params.setShareUrl(content.getShareUrl());
            params.setAppName(content.getAppName());
            params.setShareDescription(content.getShareDescription());

            params.setPreviewBitmap(content.getPreviewBitmap());
            params.setPreviewImageUrl("http://dl.game.example/static/res/6d/0a/share2.jpg");

            activityCb.sendToQzone(activity, params);
        }

        //分享发起
        int channelCode = ShareCodes.toChannelCode(this.content.getShareChannel());
        int shareType = ShareCodes.toShareTypeCode(this.content.getShareChannel(), this.content.getShareType());
        int from = ShareCodes.getSourceCode();
        // Status 2 is reported whether or not the callback was present.
        ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under request code -1, result codes 1, 2 and 3 map to reportResult(11, 1), (11, 2) and
        // (11, 0) and to statuses 3, 5 and 4. An unlisted code skips reporting, but the channel is
        // still unregistered and finished.
        if(requestCode == -1) {
            int shareChannel = ShareCodes.toChannelCode(content.getShareChannel());
            int shareType = ShareCodes.toShareTypeCode(content.getShareChannel(), content.getShareType());
            int from = ShareCodes.getSourceCode();
            switch (resultCode){
                case 1:
                    reportResult(11, 1);
                    ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 3);
                    break;
                case 2:
                    reportResult(11, 2);
                    ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 5);
                    break;
                case 3:
                    reportResult(11, 0);
                    ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 4);
                    break;
            }
            ShareHelper.getInstance().unRegisterActivityResult(this);
            finishShare();
        }else{
            // A result for another request is not this share's, so it is passed to the activity
            // callback if one is set.
            ShareManager shareManager = ShareManager.getInstance();
            final ActivityShareCallback callback = shareManager.getActivityCallback();
            if(callback != null){
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
