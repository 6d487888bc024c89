package com.ixvotec.share.platform;

import android.content.Context;

import com.ixvotec.share.ActivityResultListener;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.callback.ShareMarker;
import com.ixvotec.util.NativeUtil;

/**
 * Base of the platform shares: the app a share goes to, the context it starts from, and the
 * result it reports to the game.
 */
public abstract class ShareChannel implements ActivityResultListener {

    protected Context context;
    private final com.ixvotec.share.ShareChannel channel;

    public ShareChannel(Context context, com.ixvotec.share.ShareChannel channel) {
        this.context = context;
        this.channel = channel;
    }

    public String getPackageName() {
        return channel.getPackageName();
    }

    public abstract void share(ShareInfo content);

    /**
     * Tells the game how the share on platformCode ended: 1 shared, 2 cancelled, 0 failed.
     */
    protected void reportResult(int platformCode, int result) {
        NativeUtil.shareCallbackOnGLThread(platformCode, result);
    }

    /**
     * The share no longer waits for its platform's answer.
     */
    protected void finishShare() {
        if (this instanceof ShareMarker) {
            ShareManager.getInstance().removeMarker((ShareMarker) this);
        }
    }
}
