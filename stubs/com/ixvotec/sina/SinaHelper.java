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
import com.ixvotec.tiles2_cn.wxapi.WechatHelper;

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
        Intent intent = WechatHelper.shareIntent(context, params);
        intent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"));
        ((Activity) context).startActivityForResult(intent, 765);
    }
}
