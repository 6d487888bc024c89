/*
 * Prepares a WeChat chat share and reports its launch and outcome through ShareHelper. share fills
 * ShareParams, preferring the ShareInfo's own preview bitmap and otherwise falling back to a
 * bundled drawable. It marks itself in ShareManager and hands the params to the shared
 * ShareCallback's onShareStart. onActivityResult handles request code -1 by reporting,
 * unregistering and finishing, and it needs the ShareInfo that share stored.
 */
package com.ixvotec.share.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixvotec.share.ShareCodes;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.callback.ShareCallback;
import com.ixvotec.sharebase.callback.ShareMarker;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.DeviceInfo;

public class WeChatShare extends ShareChannel implements ShareMarker {

    /**
     * Holds the last ShareInfo passed to share. onActivityResult reads it without a null check.
     */
    private ShareInfo content;

    public WeChatShare(Context context) {
        super(context, com.ixvotec.share.ShareChannel.WeChat);
    }

    @Override
    public void share(ShareInfo content) {
        this.content = content;
        ShareParams params = new ShareParams();

        if(ShareConfig.isMiBuild()){
            // The app id is set only when ShareConfig.isMiBuild() is true.
            params.setAppId("YOUR_WECHAT_APP_ID");
        }
        params.setShareTitle(content.getShareTitle());
        params.setShareUrl(content.getShareUrl());
        params.setShareDescription(content.getShareDescription());
        // A supplied preview is used with getAppName. Without one, domestic devices get the WeChat
        // thumbnail with getAppName, and others get the app thumbnail with the description as the
        // app name.
        if(content.getPreviewBitmap() != null){
            params.setPreviewBitmap(content.getPreviewBitmap());
            params.setAppName(content.getAppName());
        }else {
            if (DeviceInfo.isDomestic()) {
                params.setAppName(content.getAppName());
                params.setPreviewBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.wechat_share_thumb));
            } else {
                params.setPreviewBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_thumb));
                params.setAppName(content.getShareDescription());
            }
        }

        //微信分享
        ShareManager shareManager = ShareManager.getInstance();
        // Marked in ShareManager before the hand-off, as WeChatMomentsShare does.
        shareManager.addMarker(this);
        ShareCallback callback = shareManager.getCallback();
        if(callback != null){
            // If no ShareCallback is set, nothing is sent, yet status 2 is still reported.
            callback.onShareStart(context, params);
        }
        //分享发起
        int channelCode = ShareCodes.toChannelCode(this.content.getShareChannel());
        int from = ShareCodes.getSourceCode();
        int shareType = ShareCodes.toShareTypeCode(this.content.getShareChannel(), this.content.getShareType());

        ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("ShareDebug", "share  onActivityResult...."+requestCode+".." +resultCode);
        // Result codes 1, 2 and 3 give reportResult(6, 1), (6, 2) and (6, 0) with statuses 3, 5
        // and 4. Unlisted result codes report nothing, and request codes other than -1 are ignored
        // entirely.
        if(requestCode == -1){
            int channelCode = ShareCodes.toChannelCode(content.getShareChannel());
            int from = ShareCodes.getSourceCode();
            int shareType = ShareCodes.toShareTypeCode(content.getShareChannel(), content.getShareType());

            switch (resultCode){
                case 1:
                    reportResult(6, 1);
                    ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 3);
                    break;
                case 2:
                    reportResult(6, 2);
                    ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 5);
                    break;
                case 3:
                    reportResult(6, 0);
                    ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 4);
                    break;
            }
            // Unregistering and finishing happen for every result under request code -1, including
            // unlisted result codes.
            ShareHelper.getInstance().unRegisterActivityResult(this);
            finishShare();
            Log.d("ShareDebug", "share  onActivityResult....finish");
        }
    }
}
