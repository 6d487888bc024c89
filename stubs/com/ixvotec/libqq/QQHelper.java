/*
 * Stand-in for the QQ module (QQ's open SDK) that ShareHelper loads by name. getInstance()
 * registers with ShareManager what the module serves: the share callback for QQ and Qzone and the
 * QQ login launcher. Each request goes to the QQ app by Intent; QQ's answer comes back through the
 * activity's onActivityResult and is taken as the WeChat module takes WeChat's (WechatHelper's
 * shareAnswer and loginAnswer), a login as platform 1003.
 */
package com.ixvotec.libqq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.sharebase.AccountStore;
import com.ixvotec.sharebase.AppIdHelper;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.ShareParams;
import com.ixvotec.sharebase.callback.ActivityShareCallback;
import com.ixvotec.sharebase.launch.LaunchCallback;
import com.ixvotec.sharebase.launch.QqLauncher;
import com.ixvotec.tiles2_cn.wxapi.WechatHelper;

public class QQHelper implements ActivityShareCallback {

    static final String QQ = "com.tencent.mobileqq";
    static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    private static final int REQUEST_SHARE = 10103;
    private static final int REQUEST_LOGIN = 11101;

    private static QQHelper instance;
    private Context context;

    public static synchronized QQHelper getInstance() {
        if (instance == null) {
            instance = new QQHelper();
            ShareManager.getInstance().setActivityCallback(instance);
            ShareManager.getInstance().setLaunchHandler(instance.launcher);
        }
        return instance;
    }

    @Override
    public void sendToQq(Activity activity, ShareParams params) {
        send(activity, params, false);
    }

    @Override
    public void sendToQzone(Activity activity, ShareParams params) {
        send(activity, params, true);
    }

    private void send(Activity activity, ShareParams params, boolean qzone) {
        Intent intent = WechatHelper.shareIntent(activity, params);
        intent.setPackage(QQ);
        intent.putExtra("qzone", qzone);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            WechatHelper.shareAnswer(resultCode, data);
        }
    }

    private String appId() {
        return AppIdHelper.getQQAppId(context.getPackageName());
    }

    /**
     * The login launcher: the login goes to QQ, and the account is kept in the account store.
     */
    private final QqLauncher launcher = new QqLauncher() {

        @Override
        public void prepare(Context ctx) {
            context = ctx.getApplicationContext();
        }

        @Override
        public void login(Activity activity) {
            Intent intent = new Intent(ACTION_LOGIN);
            intent.setPackage(QQ);
            intent.putExtra("app_id", appId());
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        }

        @Override
        public void logout(Context ctx) {
            prepare(ctx);
            AccountStore.getInstance().removeAccount(context, appId());
        }

        @Override
        public String getUserId() {
            AccountStore.Account account = context == null ? null : AccountStore.getInstance().getAccount(context, appId());
            return account == null ? null : account.value;
        }

        /**
         * Renews the held account's token without the user.
         */
        @Override
        public void authorize(Context ctx, LaunchCallback callback) {
            prepare(ctx);
            String token = getUserId();
            if (token != null) {
                AccountStore.getInstance().saveAccount(context, appId(), token);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_LOGIN) {
                WechatHelper.loginAnswer(context, appId(), 1003, resultCode, data);
            }
        }
    };
}
