/*
 * Prepares a WeChat share for the Moments channel and reports its launch and outcome. share builds
 * ShareParams from the ShareInfo but takes the preview from a bundled drawable. It adds this
 * object as a ShareManager marker, then passes the params to the shared ShareCallback.
 * onActivityResult handles request code -1, reports by result code, unregisters and finishes.
 * Because it reads the stored ShareInfo, it relies on share having run first.
 */
package com.ixvotec.share.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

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

public class WeChatMomentsShare extends ShareChannel implements ShareMarker {

    /**
     * Set by share and read by onActivityResult; null before the first share.
     */
    private ShareInfo content;

    public WeChatMomentsShare(Context context) {
        super(context, com.ixvotec.share.ShareChannel.WeChat);
    }

    @Override
    public void share(ShareInfo content) {
        this.content = content;
        ShareParams params = new ShareParams();

        if(ShareConfig.isMiBuild()){
            // An app id is set only when ShareConfig.isMiBuild() is true; otherwise the field is
            // left unset.
            params.setAppId("YOUR_WECHAT_APP_ID");
        }
        params.setShareTitle(content.getShareTitle());
        params.setShareUrl(content.getShareUrl());
        params.setShareDescription(content.getShareDescription());
        // The app name is filled from the share description, not from getAppName.
        params.setAppName(content.getShareDescription());
        // Both branches decode a bundled drawable, picked by DeviceInfo.isDomestic(), so the
        // ShareInfo's own preview bitmap is not used here.
        if(DeviceInfo.isDomestic()){
            params.setPreviewBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.wechat_share_thumb));
        }else{
            params.setPreviewBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_thumb));
        }

        //微信分享
        ShareManager shareManager = ShareManager.getInstance();
        // Added as a marker before the callback runs, unlike the QQ channels, which remove
        // themselves.
        shareManager.addMarker(this);
        ShareCallback callback = shareManager.getCallback();
        if(callback != null){
            // The params go to the callback's onShareFinish, while WeChatShare calls onShareStart
            // on the same callback. With no callback nothing is sent, but the launch is still
            // reported below.
            callback.onShareFinish(context, params);
        }
        //分享发起
        int channelCode = ShareCodes.toChannelCode(this.content.getShareChannel());
        int from = ShareCodes.getSourceCode();
        int shareType = ShareCodes.toShareTypeCode(this.content.getShareChannel(), this.content.getShareType());

        ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result codes 1, 2 and 3 give reportResult(7, 1), (7, 2) and (7, 0) with statuses 3, 5
        // and 4. Other request codes are ignored, and unlisted result codes only unregister and
        // finish.
        if(requestCode == -1){
            int channelCode = ShareCodes.toChannelCode(content.getShareChannel());
            int from = ShareCodes.getSourceCode();
            int shareType = ShareCodes.toShareTypeCode(content.getShareChannel(), content.getShareType());

            switch (resultCode){
                case 1:
                    reportResult(7, 1);
                    ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 3);
                    break;
                case 2:
                    reportResult(7, 2);
                    ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 5);
                    break;
                case 3:
                    reportResult(7, 0);
                    ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 4);
                    break;
            }
            ShareHelper.getInstance().unRegisterActivityResult(this);
            finishShare();
        }
    }
}
