/*
 * Starts a Sina Weibo share through ShareManager's Sina callback and judges the outcome by how
 * long the share screen stayed open. share stores the ShareInfo, sends the params and stamps the
 * launch time. onActivityResult, for request code 765 only, compares the elapsed time with 4000 ms
 * to choose success or failure, then unregisters and finishes. Both methods report to ShareHelper.
 */
package com.ixvotec.share.platform;

import android.content.Context;
import android.content.Intent;

import com.ixvotec.share.ShareCodes;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.callback.ShareRequestCallback;

public class SinaWeiboShare extends ShareChannel {

    private ShareInfo content;
    /**
     * Launch time in milliseconds. It stays 0 when no Sina callback existed, so any later result
     * then measures as far over 4000 ms.
     */
    private long startTime;

    public SinaWeiboShare(Context context) {
        super(context, com.ixvotec.share.ShareChannel.SinaWeiBo);
    }

    @Override
    public void share(ShareInfo content) {
        this.content = content;
        ShareManager shareManager = ShareManager.getInstance();
        ShareRequestCallback sinaCallback = shareManager.getSinaCallback();
        if(sinaCallback != null){
            ShareParams params = new ShareParams();
            params.setShareDescription(content.getShareDescription());
            params.setShareUrl(content.getShareUrl());
            params.setPreviewBitmap(content.getPreviewBitmap());
            params.setShareTitle(content.getShareTitle());

            sinaCallback.startShare(context, params);
            // The timer starts only after startShare returns.
            startTime = System.currentTimeMillis();
        }
        //分享发起
        int channelCode = ShareCodes.toChannelCode(this.content.getShareChannel());
        int shareType = ShareCodes.toShareTypeCode(this.content.getShareChannel(), this.content.getShareType());
        int from = ShareCodes.getSourceCode();
        // The launch report is sent even when no callback was available.
        ShareHelper.getInstance().reportShareData(channelCode, from, shareType, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 765 is handled; other codes are ignored and leave this channel
        // registered.
        if(requestCode == 765){
            int shareChannel = ShareCodes.toChannelCode(content.getShareChannel());
            int shareType = ShareCodes.toShareTypeCode(content.getShareChannel(), content.getShareType());
            int from = ShareCodes.getSourceCode();
            // the outcome is decided by how long the share screen stayed open
            if(System.currentTimeMillis() - startTime > 4000) {
                reportResult(8, 1);
                ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 3);
            }else{
                reportResult(8, 2);
                ShareHelper.getInstance().reportShareData(shareChannel, from, shareType, 4);
            }
            ShareHelper.getInstance().unRegisterActivityResult(this);
            finishShare();
        }
    }
}
