/*
 * Stand-in for the WeChat module (WeChat's open SDK and its answer activity) that ShareHelper
 * loads by name. getInstance() registers with ShareManager what the module serves: the share
 * callback, the login controller, the account launcher and the game activity's handler. Each
 * request goes to the WeChat app by Intent, but for a login of mode 2 (QQ), which the controller
 * hands to the QQ module's launcher (a failed QQ login when that is not loaded); the controller's
 * logout forgets both accounts. WeChat's answer comes back to the handler's
 * onActivityResult: RESULT_OK is success (a login answer carries the account's token as the extra
 * "access_token"), RESULT_CANCELED a cancel, anything else a failure. A share's answer goes to
 * ShareHelper under request code -1, as the WeChat share channels read it; a login's answer is
 * stored (platform 1001 and the token) and reported to the game. The QQ and Weibo modules build
 * their shares and take their answers through its shareIntent, shareAnswer and loginAnswer. A
 * share's picture (the file its title names, else its preview) goes with it as EXTRA_STREAM, a
 * file the platform app can read.
 */
package com.ixvotec.tiles2_cn.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixvotec.login.WeChatLogin;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.AccountStore;
import com.ixvotec.sharebase.AppIdHelper;
import com.ixvotec.sharebase.ShareData;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.sharebase.callback.ShareCallback;
import com.ixvotec.sharebase.control.ControlLauncher;
import com.ixvotec.sharebase.control.ControlListener;
import com.ixvotec.sharebase.control.ShareController;
import com.ixvotec.sharebase.launch.AccountLauncher;
import com.ixvotec.sharebase.launch.QqLauncher;
import com.ixvotec.sharebase.launch.ShareListener;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class WechatHelper implements ShareManager.ActivityHandler, ShareCallback, AccountLauncher {

    static final String WECHAT = "com.tencent.mm";
    static final String ACTION_LOGIN = "com.tencent.mm.action.LOGIN";
    private static final int REQUEST_SHARE = 0x7701;
    private static final int REQUEST_LOGIN = 0x7702;
    /** How long WeChat's tokens last: the access token two hours, the refresh token 30 days. */
    private static final long ACCESS_TOKEN_MS = 2 * 3600 * 1000L;
    private static final long REFRESH_TOKEN_MS = 30 * 24 * 3600 * 1000L;

    private static WechatHelper instance;
    /** The game activity attached; the engine's activity when the module was loaded after it started. */
    private Activity activity;

    public static synchronized WechatHelper getInstance() {
        if (instance == null) {
            instance = new WechatHelper();
            instance.activity = (Activity) Cocos2dxActivity.getContext();
            ShareManager manager = ShareManager.getInstance();
            manager.setHandler(instance);
            manager.setCallback(instance);
            manager.setAccountLauncher(instance);
            manager.setShareController(instance.controller);
        }
        return instance;
    }

    // The game activity's handler.

    @Override
    public boolean isDuplicate(Activity activity) {
        return this.activity != null && this.activity != activity && !this.activity.isFinishing()
                && !this.activity.isDestroyed();
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void restart() {
    }

    @Override
    public void destroy(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && ShareManager.getInstance().hasMarkers()) {
            shareAnswer(resultCode, data);
        } else if (requestCode == REQUEST_LOGIN) {
            loginAnswer(activity, activity == null ? null : appId(activity), 1001, resultCode, data);
        }
    }

    // What the WeChat, QQ and Weibo modules do alike.

    /** A share as text, its description and link, with its picture, for the platform app to send. */
    public static Intent shareIntent(Context context, ShareData data) {
        String text = data.getShareDescription();
        if (data.getShareUrl() != null) {
            text = text + " " + data.getShareUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        File picture = data.getShareTitle() == null ? null : new File(data.getShareTitle());
        if ((picture == null || !picture.isFile()) && data.getPreviewBitmap() != null) {
            picture = new File(context.getFilesDir(), "share_picture.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                data.getPreviewBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                picture = null;
            }
            // The share flows make their own picture files readable; this one is the module's.
            if (picture != null) {
                picture.setReadable(true, false);
            }
        }
        if (picture != null && picture.isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        }
        return intent;
    }

    /** The platform app's answer to a share goes to ShareHelper under request code -1. */
    public static void shareAnswer(int resultCode, Intent data) {
        int code = resultCode == Activity.RESULT_OK ? 1 : resultCode == Activity.RESULT_CANCELED ? 2 : 3;
        ShareHelper.getInstance().onActivityResult(-1, code, data);
    }

    /** The platform app's answer to a login: the account is stored and the game hears it. */
    public static void loginAnswer(Context context, String appId, int platform, int resultCode, Intent data) {
        String token = data == null ? null : data.getStringExtra("access_token");
        boolean success = resultCode == Activity.RESULT_OK && token != null;
        if (success) {
            AccountStore.getInstance().saveAccount(context, appId, token);
            SharedPrefs.putInt("key_login_platform", platform);
        }
        // The game hears the answer where its native code reaches the Java side.
        NativeInterface game = Cocos2dxHelper.getNativeInterface();
        if (game != null) {
            game.onLoginResult(platform, success ? 0 : 1, success ? token : null);
        }
    }

    // The share callback: a chat share starts, a timeline share ends the screen's part.

    @Override
    public void onShareStart(Context context, ShareData data) {
        send(context, data, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    @Override
    public void onShareFinish(Context context, ShareData data) {
        send(context, data, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    private void send(Context context, ShareData data, String target) {
        Intent intent = shareIntent(context, data);
        intent.setComponent(new ComponentName(WECHAT, target));
        ((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
    }

    // The account launcher.

    @Override
    public void logout() {
        if (activity != null) {
            AccountStore.getInstance().removeAccount(activity, appId(activity));
        }
    }

    @Override
    public String getToken() {
        return validToken(REFRESH_TOKEN_MS);
    }

    private String validToken(long lifetime) {
        AccountStore.Account account = activity == null ? null : AccountStore.getInstance().getAccount(activity, appId(activity));
        return account != null && System.currentTimeMillis() - account.time < lifetime ? account.value : null;
    }

    /**
     * The QQ account the QQ module keeps, for the QQ side of the Tencent login.
     */
    private String qqToken() {
        AccountStore.Account account = activity == null ? null
                : AccountStore.getInstance().getAccount(activity, AppIdHelper.getQQAppId(activity.getPackageName()));
        return account == null ? null : account.value;
    }

    private static String appId(Context context) {
        return AppIdHelper.getWechatAppId(context.getPackageName());
    }

    /**
     * The login controller: the login goes to WeChat from the attached game activity, or to QQ
     * through the QQ module's launcher when the login listener asks for mode 2 (with no QQ
     * launcher, a failed QQ login; never WeChat).
     */
    private final ShareController controller = new ShareController() {

        @Override
        public void start() {
            ControlListener listener = ShareManager.getInstance().getControlListener();
            QqLauncher qq = ShareManager.getInstance().getLaunchHandler();
            if (listener instanceof WeChatLogin && ((WeChatLogin) listener).getPendingPlatform() == 2) {
                if (qq != null && activity != null) {
                    qq.prepare(activity);
                    qq.login(activity);
                } else {
                    loginAnswer(activity, null, 1003, Activity.RESULT_CANCELED, null);
                }
                return;
            }
            if (activity == null || !isWechatInstalled()) {
                onActivityResult(REQUEST_LOGIN, Activity.RESULT_CANCELED, null);
                return;
            }
            Intent intent = new Intent(ACTION_LOGIN);
            intent.setPackage(WECHAT);
            intent.putExtra("app_id", appId(activity));
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        }

        /**
         * Forgets the WeChat account and, through the QQ module's launcher, the QQ one.
         */
        @Override
        public void stop() {
            logout();
            QqLauncher qq = ShareManager.getInstance().getLaunchHandler();
            if (qq != null && activity != null) {
                qq.logout(activity);
            }
        }

        @Override
        public void setLauncher(ControlLauncher launcher) {
        }

        /**
         * Renews the access token while the refresh token holds.
         */
        @Override
        public void setListener(ShareListener callback) {
            String token = getToken();
            if (token != null) {
                AccountStore.getInstance().saveAccount(activity, appId(activity), token);
            }
        }

        @Override
        public boolean isReady() {
            return getToken() != null;
        }

        @Override
        public boolean isSupported() {
            return validToken(ACCESS_TOKEN_MS) != null;
        }

        @Override
        public boolean isInstalled() {
            return qqToken() != null;
        }

        /**
         * The account of the Tencent platform logged in.
         */
        @Override
        public String getPlatformName() {
            return SharedPrefs.getInt("key_login_platform", 0) == 1003 ? qqToken() : getToken();
        }

        /**
         * Switching account forgets the stored one, so the next login asks WeChat for an account.
         */
        @Override
        public boolean enable(boolean switchAccount) {
            boolean had = getToken() != null;
            if (switchAccount) {
                logout();
            }
            return had;
        }

        private boolean isWechatInstalled() {
            try {
                activity.getPackageManager().getPackageInfo(WECHAT, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    };
}
