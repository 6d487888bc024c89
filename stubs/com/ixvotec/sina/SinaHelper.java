/*
 * Stand-in for the Weibo module (Weibo's SDK) that ShareHelper loads by name. getInstance()
 * registers the share request callback with ShareManager; a share goes to the Weibo app by
 * Intent, started for request code 765, whose result SinaWeiboShare reads.
 */
package com.ixvotec.sina;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.callback.ShareRequestCallback;

public class SinaHelper implements ShareRequestCallback {

    private static SinaHelper instance;

    public static synchronized SinaHelper getInstance() {
        if (instance == null) {
            instance = new SinaHelper();
            ShareManager.getInstance().setSinaCallback(instance);
        }
        return instance;
    }

    @Override
    public void startShare(Context context, ShareParams params) {
        String text = params.getShareDescription();
        if (params.getShareUrl() != null) {
            text = text + " " + params.getShareUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ((Activity) context).startActivityForResult(intent, 765);
    }
}
