/*
 * Serves as the Java side of the bridge that native game code calls for device and build facts,
 * cloud configuration, sharing, login, payment, ads, update prompts, web pages and preference
 * storage. Most getters read straight from Android services, GameApp.appContext, SharedPrefs or
 * CloudConfigManager and hand back plain strings or numbers. Work that touches views moves to the
 * UI thread through runOnUiThread or GameApp.runOnMainThread. Results headed back to native code
 * are handed to NativeUtil through ShareImageUtil.post, ActionRunner.run or
 * Cocos2dxHelper.runOnGLThread. Shared state is small: cached device ids and a pending-update flag
 * held statically, plus two per-instance lists that pair unlock notifications with their results.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvotec.ad.AdListener;
import com.ixvotec.ad.AdManager;
import com.ixvotec.ad.AdPlugin;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.download.impl.DownLoadPrepare;
import com.ixvotec.game.LanguageManager;
import com.ixvotec.ipc.SyncIpcProvider;
import com.ixvotec.login.LoginManager;
import com.ixvotec.login.WeChatLogin;
import com.ixvotec.notification.NotificationHelper;
import com.ixvotec.pay.AbsPayAgentHolder;
import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayAgentHolder;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.sharebase.callback.TokenCallback;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.tile2.ui.ShareActivity;
import com.ixvotec.tile2.ui.SpringShareActivity;
import com.ixvotec.tile2.ui.view.GiftConvertDialog;
import com.ixvotec.tile2.ui.view.LoginRewardToast;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.info.DeviceInfoProvider;
import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.ipc.store.WebDataStore;
import com.ixvotec.webview.ui.WebViewActivity;
import com.ixvotec.webview.util.FeedbackInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * C++获取Java层数据的接口处理
 */
public class NativeInterfaceImpl implements NativeInterface {

    /**
     * Caches the DeviceInfoProvider.getImei result for all instances. A null or empty result is
     * not treated as cached, so getImei asks the provider again on the next call.
     */
    private static String cachedImei;
    /**
     * Follows the same caching rule as cachedImei, for getMacAddress.
     */
    private static String cachedMacAddress;
    /**
     * Set by showUpdateWhenReady and cleared by resumePendingUpdate only once the home UI is
     * current. resumeUpdateIfPending reads it to retry an update prompt that could not be shown
     * earlier.
     */
    private static boolean pendingUpdate = false;
    /**
     * Holds the unlock entries from the latest pushUnlockMusic batch. While it holds anything, new
     * pushes are ignored until onUnlockMusicResult has seen as many distinct results as there are
     * entries.
     */
    private ArrayList<JSONObject> pendingUnlockMusic = new ArrayList<>();
    /**
     * Holds the distinct "songId:result" keys reported through onUnlockMusicResult for the current
     * batch. It is cleared together with pendingUnlockMusic.
     */
    private ArrayList<String> notifiedUnlockKeys = new ArrayList<>();

    @Override
    public String getUuid() {
        // DeviceInfoProvider.getUuid is called once for this log line and again for the return
        // value, so the two come from separate lookups.
        Log.d("ymym", " uuid " + DeviceInfoProvider.getUuid(GameApp.appContext));
        return DeviceInfoProvider.getUuid(GameApp.appContext);
    }

    @Override
    public String getMcc() {
        String retMCC = null;
        Context context = GameApp.appContext;
        if (context == null) {
            return retMCC;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC digits followed by the MNC digits, and the first three
        // characters are kept, so "12345" yields "123". A string shorter than three characters, or
        // a missing context, yields null.
        String ope = telephonyManager.getSimOperator();
        int mccmnclen = 3;
        if (ope != null) {
            if (ope.length() >= mccmnclen) {
                retMCC = ope.substring(0, mccmnclen);
            }
        }

        return retMCC;
    }

    @Override
    public int getPositionX() {
        // Reads the static position field kept by Cocos2dxGLSurfaceView and converts it with an
        // int cast. getPositionY does the same for the other axis.
        return (int) Cocos2dxGLSurfaceView.mPositionX;
    }

    @Override
    public int getPositionY() {
        return (int) Cocos2dxGLSurfaceView.mPositionY;
    }

    @Override
    public String getMnc() {
        String retMNC = null;
        Context context = GameApp.appContext;
        if (context == null) {
            return retMNC;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Takes the characters at index 3 and 4 only, so "12345" yields "45". Anything shorter
        // than five characters yields null.
        String ope = telephonyManager.getSimOperator();
        int startlen = 3;
        int endlen = 5;
        if (ope != null) {
            if (ope.length() >= endlen) {
                retMNC = ope.substring(startlen, endlen);
            }
        }

        return retMNC;
    }

    @Override
    public void showWechatPublicDialog() {
        ((Activity) AppActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.showWechatPublicDialog();
            }
        });
    }

    @Override
    public void onWechatPublicRewardReceived() {
        ((Activity) AppActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports the tab event and shows a success tip. It then clears the open flag and
                // stores the reward marker as the string "true", which is the exact value
                // hasWechatPublicReward compares against.
                com.ixvotec.share.ShareHelper.reportTabShow(2406, 3);
                com.ixvotec.tile2.ui.view.TipsPopup.showTips(
                        GameApp.appContext.getString(R.string.get_wechat_reward_success), 3000,
                        R.drawable.message_tag_success, 2);
                SharedPrefs.putBoolean("key_open_wechat_public", false);
                com.ixvotec.data.DataStore.getInstance(GameApp.appContext).put(
                        "has_get_wechat_public_reward", "true");
            }
        });
    }

    @Override
    public void notifyAttentionWechatPublicSuccess() {
        // The notification to native code is handed to ShareImageUtil.post instead of calling
        // NativeUtil directly. Several callbacks below that report back to native code use the
        // same hand-off.
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.notifyAttentionWechatPublicSuccess();
            }
        });
    }

    @Override
    public void showGiftDialog() {
        // Unlike showWechatPublicDialog, this uses the current activity and does nothing when
        // there is none.
        Activity app = AppActivity.getCurrentActivity();
        if (app != null) {
            app.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GiftConvertDialog.showGiftDialog();
                }
            });
        }
    }

    @Override
    public boolean isPayOpen() {
        // Defaults to open when the key was never written.
        return SharedPrefs.getBoolean("key_pay_open", true);
    }

    @Override
    public String getPlatformUuid() {
        return com.ixvotec.PlatformManager.getInstance().getUuid();
    }

    @Override
    public String getOrderId() {
        return com.ixvotec.PlatformManager.getInstance().getOrderId();
    }

    @Override
    public int getPlatformType() {
        return com.ixvotec.PlatformManager.getInstance().getPlatformType();
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getPrimaryDeviceId() {
        return DeviceInfoProvider.getDeviceInfo(GameApp.appContext).primaryId;
    }

    @Override
    public String getAppInfo() {
        return AppInfoUtil.getAppInfo(GameApp.appContext);
    }

    @Override
    public String getSecondaryDeviceId() {
        return DeviceInfoProvider.getDeviceInfo(GameApp.appContext).secondaryId;
    }

    @Override
    public String getImei() {
        // TextUtils.isEmpty treats null and "" alike, so an empty lookup result is retried on
        // every call instead of being cached.
        if (TextUtils.isEmpty(cachedImei)) {
            cachedImei = DeviceInfoProvider.getImei(GameApp.appContext);
        }
        return cachedImei;
    }

    @Override
    public String getMacAddress() {
        if (TextUtils.isEmpty(cachedMacAddress)) {
            cachedMacAddress = DeviceInfoProvider.getMacAddress(GameApp.appContext);
        }
        return cachedMacAddress;
    }

    @Override
    public String getNetworkState() {
        // The numeric network type is passed to native code as its decimal string.
        int state = NetworkUtil.getNetworkType(GameApp.appContext);
        Log.d("NetworkUtils", "getNetworkState " + state);

        return String.valueOf(state);
    }

    @Override
    public String getWifiIpAddress() {
        String ip = "";
        if (GameApp.appContext == null) {
            return ip;
        }
        WifiManager wifiManager = (WifiManager) GameApp.appContext
                .getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // getIpAddress returns the IPv4 address packed into an int. intToIpAddress turns it into
        // dotted text.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        ip = intToIpAddress(ipAddress);

        return ip;
    }

    private String intToIpAddress(int paramInt) {
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    @Override
    public String getSdkVersion() {
        // Returns the same value as getSdkInt, but as a string.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public int getLoginPlatformForCn() {
        String packageName;
        packageName = GameApp.appContext.getPackageName();
        // The package name decides the result. The first hard-coded package always gets 1, and the
        // second reuses getLoginPlatform. Any other package reads the value that
        // onMobileLoginResult stores and resetLoginPlatformForCn sets back to 0.
        if ("com.ixvotec.tiles2".equals(packageName)) {
            return 1;
        } else if ("com.tencent.tmgp.pianotiles2".equals(packageName)) {
            return getLoginPlatform();
        } else {
            return SharedPrefs.getInt("key_login_platform_for_cn", 0);
        }
    }

    @Override
    public String getPackageName() {
        return String.valueOf(GameApp.appContext.getPackageName());
    }

    @Override
    public String getChannelId() {
        // String.valueOf keeps the result non-null. canShare and canShareScreenshot compare this
        // string with the entries of their cloud lists.
        return String.valueOf(com.ixvotec.channel.ChannelUtil.getChannelId(GameApp.appContext));
    }

    @Override
    public String getChannelName() {
        return com.ixvotec.channel.ChannelUtil.getChannelName(GameApp.appContext);
    }

    @Override
    public void init() {

    }

    @Override
    public String getShareImagePath() {

        return ShareImageUtil.getShareImagePath();
    }

    @Override
    public boolean setShareText(String text, int mode, int flag) {
        // Stores the text and mode in static ShareConfig fields read by the share flow. flag is
        // ignored, and the call always reports success.
        ShareConfig.shareText = text;
        ShareConfig.shareMode = mode;
        ShareConfig.shareTextSet = true;
        return true;
    }

    @Override
    public void receiveFriendInviteUserId(final String userId) {
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.receiveFriendInviteUserId(userId);
            }
        });

    }

    @Override
    public void startShare(int type, int fromPage) {
        // Every share starts from a reset ShareConfig with the banner turned off, then records the
        // target platform and source.
        com.ixvotec.share.ShareConfig.reset();

        com.ixvotec.share.ShareConfig.bannerEnabled = false;
        com.ixvotec.share.ShareConfig.platform = type;
        // Page 3 is folded into source 1. For example, startShare(1, 3) sets source 1 and picks
        // song share (platform 0) with the song name as title. startShare(2, 3) picks screenshot
        // share (platform 1) with the localized "sharepic_screenshot" text. Source 0 requests the
        // home share, and any other source only updates ShareConfig.
        if (fromPage == 3) {
            com.ixvotec.share.ShareConfig.shareSource = 1;
        } else {
            com.ixvotec.share.ShareConfig.shareSource = fromPage;
        }
        if (1 == com.ixvotec.share.ShareConfig.shareSource) {
            int platform;
            if (type == 1) {
                platform = 0;
            } else {
                platform = 1;
            }
            int sharetype = platform == 0 ? ShareImageUtil.getSongShareType()
                    : ShareImageUtil.getScreenshotShareType();
            String shareTitle;
            if (platform == 0) {
                shareTitle = NativeUtil.getSongName();
            } else {
                shareTitle = NativeUtil.getLanguageTextByKey("sharepic_screenshot");
            }
            ShareRequests.uploadScreenshotBanner(platform, shareTitle, NativeUtil.getScore(), sharetype);
        } else if (com.ixvotec.share.ShareConfig.shareSource == 0) {
            ShareRequests.shareHome();
        }
    }

    @Override
    public void resetShare() {

        // Repeats the first two steps of startShare without starting any request.
        com.ixvotec.share.ShareConfig.reset();

        com.ixvotec.share.ShareConfig.bannerEnabled = false;
    }

    @Override
    public void shareWithPackage(String pkgName, String text, String imagePath, int platform) {

        // The rank percent is stored before either branch so the shared content can use it. Both
        // allowed branches call the same shareByPackage, and the toast appears only when neither
        // check passes.
        com.ixvotec.share.ShareConfig.shareScale = NativeUtil.getRankPercent();
        if (NativeUtil.isSupportScreenShotShare() && isWechatShareAvailable()) {

            com.ixvotec.share.ShareHelper.getInstance().shareByPackage(pkgName, text, imagePath, platform);
        } else if (NativeUtil.isSupportShare()) {
            com.ixvotec.share.ShareHelper.getInstance().shareByPackage(pkgName, text, imagePath, platform);
        } else {
            showToast("亲，当前分享服务不可用~");
        }
    }

    @Override
    public void share(int type) {
        com.ixvotec.share.ShareHelper.getInstance().shareGameResult(type);
    }

    @Override
    public void shareWithPicture(int type) {

        // Marks the share as coming from a picture. A restricted channel always sends a
        // screenshot. Otherwise types 6 and 7 go through shareMiniToChannel, and every other type
        // goes through shareImageToChannel.
        com.ixvotec.share.ShareConfig.shareSource = 2;

        if (ChannelCheck.isRestricted()) {
            com.ixvotec.share.ShareHelper.getInstance().shareScreenshotToChannel(type);
        } else {
            if (6 == type || 7 == type) {
                com.ixvotec.share.ShareHelper.getInstance().shareMiniToChannel(type);
            } else {
                com.ixvotec.share.ShareHelper.getInstance().shareImageToChannel(type);
            }
        }

    }

    @Override
    public void shareDetailWithPicture(int type) {
        // Unlike shareWithPicture, the screenshot path is taken whether or not the channel is
        // restricted.
        com.ixvotec.share.ShareConfig.shareSource = 2;
        com.ixvotec.share.ShareHelper.getInstance().shareScreenshotToChannel(type);
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return AppInfoUtil.isAppInstalled(packageName);
    }

    @Override
    public boolean hasPermission() {
        return PermissionUtil.hasPermission(GameApp.appContext);
    }

    @Override
    public boolean isRewardReceived() {
        // Always returns false, because no reward state is tracked here.
        return false;
    }

    @Override
    public void openUrl(String url) {
        ShareImageUtil.openUrl(url);
    }

    @Override
    public boolean openCleanMasterPage(String channelID) {
        // channelID is ignored. The fixed store link is opened through openUrl, and the call
        // always reports true.
        String url = "https://play.google.com/store/apps/details?id=com.cleanmaster.mguard&referrer=utm_source%3D204122";
        openUrl(url);
        return true;
    }

    @Override
    public void openWebView(final String url) {
        // Before the page starts, the diamond count and device JSON are put into WebDataStore so
        // the web page can read them. The whole sequence runs on the main thread with channel 0.
        GameApp.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WebDataStore.getInstance(GameApp.appContext).put(
                        "diamond_count",
                        NativeUtil.getDiamond(false));
                WebDataStore.getInstance(GameApp.appContext).put("feed_back_device_json",
                        FeedbackInfo.getDeviceJson());
                WebViewActivity.start(GameApp.appContext, url, 0);
            }
        });
    }

    @Override
    public void openWebViewWithType(final String url, final int type) {
        GameApp.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppActivity.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                // Type 2 opens the page with channel 3, and every other type uses 0. The call is
                // dropped when no activity is current.
                int channel = type == 2 ? 3 : 0;
                WebDataStore.getInstance(GameApp.appContext).put(
                        "diamond_count",
                        NativeUtil.getDiamond(false));
                WebDataStore.getInstance(GameApp.appContext).put("feed_back_device_json",
                        FeedbackInfo.getDeviceJson());
                WebViewActivity.start(activity, url, channel);
            }
        });
    }

    @Override
    public void showInstallReward() {
        GameApp.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Joins two string resources with "<br/>" between them, and that combined text is
                // what TipsPopup receives.
                StringBuilder builder = new StringBuilder(
                        GameApp.appContext.getResources().getString(R.string.install_success));
                builder.append("<br/>").append(
                        GameApp.appContext.getResources().getString(R.string.get_rewards));
                com.ixvotec.tile2.ui.view.TipsPopup.showTips(builder.toString(), 3000,
                        R.drawable.message_tag_success, 1);
            }
        });
    }

    @Override
    public void launchApp(String packageName) {
        try {
            Context context = GameApp.appContext;
            // getLaunchIntentForPackage returns null for a package that is missing or has no
            // launcher entry. The following addFlags then throws, the catch logs it, and nothing
            // starts. NEW_TASK is needed because the application context is not an activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFacebookInstalled() {
        return AppInfoUtil.isAppInstalled("com.facebook.katana");
    }

    @Override
    public boolean isMessengerInstalled() {
        return AppInfoUtil.isAppInstalled("com.facebook.orca");
    }

    @Override
    public boolean isTwitterInstalled() {
        return AppInfoUtil.isAppInstalled("com.twitter.android");
    }

    @Override
    public boolean isWechatInstalled() {
        return AppInfoUtil.isAppInstalled("com.tencent.mm");
    }

    @Override
    public boolean isWechatShareAvailable() {
        // The share library and the installed-app check must both report true. If either is false,
        // sharing is unavailable.
        boolean chinaWxLibInit = com.ixvotec.share.ShareHelper.getInstance().isWechatInstalled();
        boolean chinaWxAppInstalled = AppInfoUtil.isAppInstalled("com.tencent.mm");
        return chinaWxLibInit && chinaWxAppInstalled;
    }

    @Override
    public boolean isQQShareAvailable() {
        boolean chinaQQLibInit = com.ixvotec.share.ShareHelper.getInstance().isQqInstalled();
        boolean chinaQQAppInstalled = AppInfoUtil.isAppInstalled(ShareChannel.QQ.getPackageName());
        return chinaQQLibInit && chinaQQAppInstalled;
    }

    @Override
    public boolean isWeiboShareAvailable() {
        // The installed-app check runs only after the share library reports ready.
        boolean chinaSinaWeiboLibInit = com.ixvotec.share.ShareHelper.getInstance().isSinaInstalled();
        if (chinaSinaWeiboLibInit) {
            return AppInfoUtil.isAppInstalled("com.sina.weibo");
        }
        return false;
    }

    @Override
    public void onShareResult(final int resultCode, final int type) {
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                // Passes resultCode and type unchanged to NativeUtil.shareCallback through the
                // ShareImageUtil.post hand-off.
                NativeUtil.shareCallback(resultCode, type);
            }
        });
    }

    @Override
    public void reportAction(int action, int type) {

    }

    @Override
    public void reportEvent(int action, String eventID) {

    }

    @Override
    public void onSendEmailResult(final int errorCode) {
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.sendEmailCallback(errorCode);
            }
        });
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(GameApp.appContext);
    }

    @Override
    public void openMarket() {
        AppInfoUtil.openMarket(GameApp.appContext);
    }

    @Override
    public void handleKey(int key) {

    }

    @Override
    public void openInternalUrl(String url) {

    }

    @Override
    public void openBrowser(String url) {
        // NEW_TASK is required because the intent starts from the application context. Whether a
        // missing browser is reported depends on AppInfoUtil.startActivity.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppInfoUtil.startActivity(GameApp.appContext, intent);
    }

    @Override
    public void shareFromHome(int flag) {
        // Source 0, the song name and the score are written into ShareConfig before any checks, so
        // they are set even when the share screen does not open.
        com.ixvotec.share.ShareConfig.shareSource = 0;
        com.ixvotec.share.ShareConfig.songName = NativeUtil.getSongName();
        Context context = AppActivity.getContext();
        ActivityLogger.log("click share button", context);

        com.ixvotec.share.ShareConfig.score = NativeUtil.getScore();

        // Without network, a localized message is shown. With network, canShare decides between
        // opening ShareActivity and showing a fixed toast.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (canShare()) {
                ShareActivity.start(context);
            } else {
                showToast("亲，当前分享服务不可用~");
            }
        } else {
            String message = NativeUtil.getLanguageTextByKey("share_fb_have_no_network");
            showToast(message);
        }
    }

    @Override
    public void setShareAddDiamond(boolean flag) {
        Log.d("cheng", "setShareAddDiamond:" + flag);
        com.ixvotec.share.ShareConfig.shareAddDiamond = flag;
    }

    @Override
    public boolean isXiaomiWechatPayAvailable() {
        // Returns true only when the holder from createInstance provides an XM WeChat pay agent.
        return PayAgentHolder.createInstance().getXMWechatPay() != null;
    }

    @Override
    public void openXiaomiActivity() {
        Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        try {
            // A null intent means no URL is configured, and nothing starts. Any failure while
            // starting the activity is ignored.
            Intent intent = buildPayActivityIntent();
            if (intent != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean canOpenXiaomiActivity() {
        // Returns true only when a configured URL yields an intent that some installed activity
        // can resolve. With no URL configured, the result stays false.
        boolean rtn = false;
        Context context = GameApp.appContext;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            Intent intent = buildPayActivityIntent();
            if (intent != null) {
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                        PackageManager.GET_ACTIVITIES);
                rtn = list != null && !list.isEmpty();
            }
        }
        return rtn;
    }

    private Intent buildPayActivityIntent() {
        // Reads the "section_probability" cloud section as JSON and takes
        // "cloud_xiaomi_activity_url". Empty data, a parse error or a missing key leave the URL
        // empty, and the method returns null. Otherwise the URL is appended to a fixed scheme
        // prefix inside a VIEW intent.
        Intent ret = null;
        // 云端配置小米微信歌牛活动的url
        String cloudData = CloudConfigManager.getInstance().getData(2, "section_probability");
        String url = "";
        if (!TextUtils.isEmpty(cloudData)) {
            try {
                JSONObject jsonObject = new JSONObject(cloudData);
                url = jsonObject
                        .optString("cloud_xiaomi_activity_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(url)) {
            ret = new Intent(Intent.ACTION_VIEW);
            ret.setData(Uri.parse("migamecenter://opendlg/" + url));
        }
        return ret;
    }

    @Override
    public void showToast(final String message) {
        // Casts getContext to Activity and posts the short toast to its UI thread, so the method
        // can be called from any thread.
        final Activity activity = (Activity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showCenterToast(final String message, final boolean isLongToast) {
        final Activity activity = (Activity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, message, isLongToast ? Toast.LENGTH_LONG
                        : Toast.LENGTH_SHORT);
                // Gravity.CENTER with zero offsets places the toast mid-screen instead of the
                // default position. isLongToast selects LENGTH_LONG over LENGTH_SHORT.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public void shareVideo(String msg, String url, String videoFile) {
        // msg, url and videoFile are passed through with the fixed argument 2001 to
        // ShareImageUtil.shareVideo.
        ShareImageUtil.shareVideo(msg, url, videoFile, 2001);
    }

    @Override
    public void setRunning(boolean flag) {
        // true starts ShareImageUtil and false stops it.
        if (flag) {
            ShareImageUtil.start();
        } else {
            ShareImageUtil.stop();
        }
    }

    @Override
    public AssetManager getAssets() {
        return GameApp.appContext.getAssets();
    }

    @Override
    public boolean hasWechatPublicReward() {
        // Reads the marker written by onWechatPublicRewardReceived. Only the exact string "true"
        // counts, so a missing value returns false.
        String rewardFlag = com.ixvotec.data.DataStore.getInstance(GameApp.appContext).get(
                "has_get_wechat_public_reward");
        return "true".equals(rewardFlag);
    }

    @Override
    public String getFilesDir() {
        return GameApp.appContext.getFilesDir().getAbsolutePath();
    }

    @Override
    public void setPriceInfo(String price, String name) {

    }

    @Override
    public void setPriceDisplay(String price, String name) {

    }

    @Override
    public void getPrice(final String productId) {
        // The price is answered later: ActionRunner runs NativeUtil.getPriceCallback with the same
        // id, and nothing is returned here.
        ActionRunner.run(new ActionRunner.Action() {
            @Override
            public void execute() {
                NativeUtil.getPriceCallback(productId);
            }
        });
    }

    /**
     * Reports pay agent results back to native code. The product id fixed at construction, not the
     * IProduct passed in, is what onSendOrderInfo reports.
     */
    class PayResultCallback implements PayCallback {
        private String productId;

        public PayResultCallback(String productId) {
            this.productId = productId;
        }

        @Override
        public void onPaySuccess(IProduct prod, final int channelType, String... extra) {
            // Success reports 1 to NativeUtil.payCallback with the agent's channel type.
            // onPayFailed reports 0 and onPayCancel reports -1, each through ActionRunner.
            ActionRunner.run(new ActionRunner.Action() {
                @Override
                public void execute() {
                    NativeUtil.payCallback(1, channelType);
                }
            });
        }

        @Override
        public void onPayFailed(IProduct prod, final int channelType, String... extra) {
            ActionRunner.run(new ActionRunner.Action() {
                @Override
                public void execute() {
                    NativeUtil.payCallback(0, channelType);
                }
            });
        }

        @Override
        public void onPayCancel(IProduct prod, final int channelType, String... extra) {
            ActionRunner.run(new ActionRunner.Action() {
                @Override
                public void execute() {
                    NativeUtil.payCallback(-1, channelType);
                }
            });
        }

        @Override
        public void onSendOrderInfo(IProduct product, final int channelType) {
            // The order report runs on BackgroundExecutor, separate from the native notification.
            // Inside the ActionRunner task, the platform type is stored before sendOrderInfo, so
            // getPlatformType already returns this order's channel when native code is told.
            com.ixvotec.util.async.BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    new com.ixvotec.util.info.report.OrderReport().report(0, productId, 15);
                }
            });

            ActionRunner.run(new ActionRunner.Action() {
                @Override
                public void execute() {

                    com.ixvotec.PlatformManager.getInstance().setPlatformType(channelType);
                    NativeUtil.sendOrderInfo(productId, "", channelType);
                }
            });
        }
    }

    @Override
    public void addGold(int gold) {

    }

    @Override
    public void onBackKeyClicked() {
        ShareImageUtil.post(new Runnable() {
            public void run() {
                com.ixvotec.util.NativeUtil.backKeyClicked();
            }
        });
    }

    @Override
    public void mobileSmsPay(final int priceNum, final String productId) {
    }

    @Override
    public String doPay(int payWay, String params) {
        // payWay becomes the action code and params the product id, and both extra parameters are
        // empty strings.
        return doAction(payWay, params, "", "");
    }

    @Override
    public void logMessage(String msg) {

    }

    @Override
    public void logEvent(String msg, String p1, String p2) {

    }

    @Override
    public void clearOrderId(int state) {
        // state is ignored, and the order id is cleared unconditionally.
        com.ixvotec.PlatformManager.getInstance().clearOrderId();
    }

    @Override
    public String doAction(int action, String id, String param1, String param2) {
        // Dispatches on action and always returns "". Action 0 builds product info when pay is
        // open and otherwise answers native code with an empty price. Actions 1 and 2 do nothing.
        // Action 3 runs the action 5 selection inline. Actions 5, 6 and 7 go to payByAction, and
        // any other value is ignored.
        Log.d("Pay", "NativeInterfaceImpl::doAction type = " + action + ", id = " + id);
        switch (action) {
            case 0: {
                // The cloud flag defaults to true, so pay stays open when the config lacks the
                // key.
                boolean isOpen = CloudConfigManager.getInstance().getBoolean(
                        2, "section_common",
                        "cloud_key_pay_open", true);
                if (isOpen) {
                    PayAgentHolder.createInstance().generateProductInfo();
                } else {
                    NativeUtil.onGetPriceCallback("");
                }
            }
                break;
            case 1:
                break;
            case 2:
                break;

            case 3: {
                // Deferred through ShareImageUtil.postDelayed with the same delay payByAction
                // uses. It prefers the SMS agent and falls back to the third-party agent. If
                // neither exists, or pay is closed, it shows a toast and reports failure (0, 0).
                ShareImageUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isOpen = CloudConfigManager.getInstance().getBoolean(
                                2, "section_common",
                                "cloud_key_pay_open", true);
                        if (isOpen) {
                            AbsPayAgentHolder holder = PayAgentHolder.createInstance();
                            if (holder.getSMSPay() != null) {
                                PayAgent smsPay = holder.getSMSPay();
                                smsPay.pay(id, 1, new PayResultCallback(id));
                            } else {
                                PayAgent thirdPartyPay = holder.getThirdPartyPay();
                                if (thirdPartyPay != null) {
                                    thirdPartyPay.pay(id, 1, new PayResultCallback(id));
                                } else {
                                    Toast.makeText(AppActivity.getContext(), "未找到支付服务",
                                            Toast.LENGTH_SHORT).show();
                                    ActionRunner.run(new ActionRunner.Action() {
                                        @Override
                                        public void execute() {
                                            NativeUtil.payCallback(0, 0);
                                        }
                                    });
                                }
                            }

                        } else {
                            Toast.makeText(AppActivity.getContext(), "此功能暂未开通",
                                    Toast.LENGTH_SHORT).show();
                            ActionRunner.run(new ActionRunner.Action() {
                                @Override
                                public void execute() {
                                    NativeUtil.payCallback(0, 0);
                                }
                            });
                        }
                    }
                }, 10);

            }
                break;

            case 5:
            case 6:
            case 7: {
                // The three codes share one deferred path, and payByAction decides which agent
                // each one uses.
                payByAction(action, id);
            }
                break;
            default:
                break;
        }

        return "";
    }

    /**
     * Action 5 prefers the SMS agent and falls back to the third-party agent. Action 6 uses only
     * the third-party agent. Action 7 uses only the XM WeChat agent. A missing agent for any of
     * them, or pay being closed, shows a toast and reports failure (0, 0) to native code. The whole
     * check runs 10 ms after the call.
     */
    private void payByAction(final int action, final String id) {
        ShareImageUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isOpen = CloudConfigManager.getInstance().getBoolean(
                        2, "section_common",
                        "cloud_key_pay_open", true);
                if (isOpen) {
                    // Each agent gets its own PayResultCallback carrying the product id, and the
                    // second pay argument is always 1.
                    if (action == 5) {
                        AbsPayAgentHolder holder = PayAgentHolder.createInstance();
                        PayAgent smsPay = holder.getSMSPay();
                        if (smsPay != null) {
                            smsPay.pay(id, 1, new PayResultCallback(id));
                            Log.d("doPay", "sms pay ,id is " + id);
                        } else {
                            Log.e("doPay", "request sms pay ,id is " + id
                                    + ",but sms payagent is null!!!");
                            PayAgent thirdPartyPay = holder.getThirdPartyPay();
                            if (thirdPartyPay != null) {
                                thirdPartyPay.pay(id, 1, new PayResultCallback(id));
                                Log.d("doPay", "sms payagent is null ,so use third party payagent");
                            } else {
                                Toast.makeText(AppActivity.getContext(), "未找到支付服务",
                                        Toast.LENGTH_SHORT).show();
                                ActionRunner.run(new ActionRunner.Action() {
                                    @Override
                                    public void execute() {
                                        NativeUtil.payCallback(0, 0);
                                    }
                                });
                            }
                        }

                    } else if (action == 6) {
                        PayAgent thirdPartyPay = PayAgentHolder.createInstance().getThirdPartyPay();
                        if (thirdPartyPay != null) {
                            thirdPartyPay.pay(id, 1, new PayResultCallback(id));
                            Log.d("doPay", "third party pay ,id is " + id);
                        } else {
                            Log.e("doPay", "request third party pay,but payagent is null!!!");
                            Toast.makeText(AppActivity.getContext(), "未找到第三方支付服务！",
                                    Toast.LENGTH_SHORT).show();
                            ActionRunner.run(new ActionRunner.Action() {
                                @Override
                                public void execute() {
                                    NativeUtil.payCallback(0, 0);
                                }
                            });
                        }

                    } else if (action == 7) {
                        PayAgent xmWechatPay = PayAgentHolder.createInstance().getXMWechatPay();
                        if (xmWechatPay != null) {
                            xmWechatPay.pay(id, 1, new PayResultCallback(id));
                        } else {
                            Log.e("doPay", "request xiaomi wechat  pay,but payagent is null!!!");
                            Toast.makeText(AppActivity.getContext(), "未找到微信支付服务！",
                                    Toast.LENGTH_SHORT).show();
                            ActionRunner.run(new ActionRunner.Action() {
                                @Override
                                public void execute() {
                                    NativeUtil.payCallback(0, 0);
                                }
                            });
                        }
                    }
                } else {
                    Toast.makeText(AppActivity.getContext(), "此功能暂未开通",
                            Toast.LENGTH_SHORT).show();
                    ActionRunner.run(new ActionRunner.Action() {
                        @Override
                        public void execute() {
                            NativeUtil.payCallback(0, 0);
                        }
                    });
                }
            }
        }, 10);

    }

    @Override
    public String getScoreList() {
        return null;
    }

    @Override
    public void setLanguage(String key, String val) {

        // The locale is applied first. The chosen language and country are then stored through
        // SharedPrefs under separate keys.
        AppInfoUtil.setLocale(GameApp.appContext, key, val);

        SharedPrefs.putString("key_language_selected", key);
        SharedPrefs.putString("key_country_selected", val);

        // The report service runs in its own process: it takes the new locale by command.
        Intent lanIntent = new Intent(GameApp.appContext, ReportService.class);
        lanIntent.putExtra("command_start_report", "command_start_set_lan");
        lanIntent.putExtra("languageCode", key);
        lanIntent.putExtra("countryCode", val);
        GameApp.appContext.startService(lanIntent);
    }

    @Override
    public void refreshCloudConfig() {
        // Calls refresh with null and true, so no result reaches the caller.
        CloudConfigManager.getInstance().refresh(null, true);
    }

    @Override
    public int startCloudSync() {
        // Always returns 1, and no sync is started here.
        return 1;
    }

    @Override
    public String getDevice() {
        return Build.DEVICE; // 获取设备名
    }

    @Override
    public String getDisplay() {
        return Build.DISPLAY; // 将用户提示显示为构建ID
    }

    @Override
    public String getProduct() {
        return Build.PRODUCT; // 整个产品的名称
    }

    @Override
    public String getCodename() {
        return Build.VERSION.CODENAME; // 当前开发代号
    }

    @Override
    public String getHardware() {
        return Build.HARDWARE; // 底层硬件名称
    }

    @Override
    public String getBuildId() {
        return Build.ID;
    }

    @Override
    public String getBoard() {
        return Build.BOARD; // 底层主板名称
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    // 真实屏幕高度与可用高度不同即视为有导航栏
    @Override
    public boolean hasNavigationBar() {

        Context context = GameApp.appContext;

        int screenHeight = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        screenHeight = display.getHeight();

        Display disp = ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics dispM = new DisplayMetrics();
        // h starts at -1 and is set only if the reflective getRealMetrics call succeeds, so a
        // failed lookup answers false. For example, a real height of 2340 px against a usable 2208
        // px gives true, while equal heights give false.
        int h = -1;
        try {
            Class<?> disClass = Class.forName("android.view.Display");
            Method method = disClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(disp, dispM);
            h = dispM.heightPixels;
        } catch (Exception e) {
        }
        if (h == -1) {
            return false;
        } else {
            if (h != screenHeight) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getNavigationBarHeight() {

        // Uses the same measurement as hasNavigationBar and returns the difference, for example
        // 2340 - 2208 = 132. It returns -1 when the heights match or the reflective call fails.
        int ret = -1;

        Context context = GameApp.appContext;

        int screenHeight = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        screenHeight = display.getHeight();

        Display disp = ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics dispM = new DisplayMetrics();
        int h = -1;
        try {
            Class<?> disClass = Class.forName("android.view.Display");
            Method method = disClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(disp, dispM);
            h = dispM.heightPixels;
        } catch (Exception e) {
        }
        if (h == -1) {
            return ret;
        } else {
            if (h != screenHeight) {
                return h - screenHeight;
            }
        }

        return ret;
    }

    @Override
    public final String getAppId() {
        // Reads the same key as getLoginPlatform. Values 1003 and 1001 look up ids keyed by
        // package name, and 1002 returns a fixed literal. Any other value, including the default
        // 0, returns "0".
        int platform = SharedPrefs.getInt("key_login_platform", 0);
        Logger.info("AppIdTAG", "login platform is " + platform);

        int platformTencentQQ = 1003;
        int platformTencentWechat = 1001;
        int platformXiaomi = 1002;
        String appId = null;
        if (platform == platformTencentQQ) {
            appId = com.ixvotec.sharebase.AppIdHelper.getQQAppId(GameApp.appContext
                    .getPackageName());
        } else if (platform == platformTencentWechat) {
            appId = com.ixvotec.sharebase.AppIdHelper.getWechatAppId(GameApp.appContext
                    .getPackageName());
        } else if (platform == platformXiaomi) {
            appId = "sig000000";
        } else {
            appId = "0";
        }
        return appId;
    }

    @Override
    public String readFile(String filePath) {
        // file.length() is 0 for a missing file, so that case returns "" without opening a stream.
        File file = new File(filePath);
        FileInputStream is = null;
        String result = "";
        try {
            long length = file.length();
            if (length <= 0) {
                return result;
            }
            // The whole file is read in one call. If read returns fewer bytes than the length, the
            // result stays "". Any exception also leaves "", and the stream is closed in finally.
            byte[] bytes = new byte[(int) length];
            is = new FileInputStream(filePath);

            // 读取数据到byte数组中
            if (length != is.read(bytes)) {
                return result;
            }

            result = new String(bytes, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
        }
        return result;
    }

    @Override
    public String readPhoneConfigAsset() {
        // Reads the bundled asset into memory 1024 bytes at a time and decodes only after the last
        // chunk, so a multi-byte UTF-8 character split between chunks still decodes whole. A
        // missing asset gives "".
        final String fileName = "res/phonecfg.json";
        final Context context = GameApp.appContext;
        String result = "";
        InputStream input = null;
        try {
            input = context.getAssets().open(fileName);

            byte[] buffer = new byte[1024];

            // 创建一个Buffer字符串
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // 每次读取的字符串长度，如果为-1，代表全部读取完毕
            int len = 0;
            // 使用一个输入流从buffer里把数据读取出来
            while ((len = input.read(buffer)) != -1) {
                // 用输出流往buffer里写入数据，中间参数代表从哪个位置开始读，len代表读取的长度
                baos.write(buffer, 0, len);
            }

            // 把读出来的缓冲流，格式化为UTF-8
            result = baos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    @Override
    public int getPhoneConfigVersion(String phoneConfig) {
        // Returns 0 for empty text, invalid JSON or a missing "phone_cfg_version". getInt also
        // accepts a numeric string, and a non-numeric value throws, is caught, and leaves 0.
        int rt = 0;
        if (TextUtils.isEmpty(phoneConfig)) {
            return rt;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(phoneConfig);
            if (object != null && object.has("phone_cfg_version")) {
                rt = object.getInt("phone_cfg_version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rt;
    }

    @Override
    public boolean useLocalConfig() {
        return false;
    }

    /**
     * header set state callback
     */
    @Override
    public void notifyWiredHeadState(final boolean wiredHeadOn) {
        // Forwards the headset flag unchanged to NativeUtil through the ShareImageUtil.post
        // hand-off.
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.notifyWiredHeadState(wiredHeadOn);
            }
        });
    }

    @Override
    public String getPhoneConfig() {
        // The cloud copy wins only with a strictly higher version. Asset 3 against cloud 3 keeps
        // the asset, while cloud 4 replaces it. A missing version counts as 0, so an unversioned
        // cloud copy never wins.
        String assetCfg = readPhoneConfigAsset();
        int assetVersion = getPhoneConfigVersion(assetCfg);

        String localCfg = getCommonCloudConfig();
        int localVersion = getPhoneConfigVersion(localCfg);

        if (localVersion <= assetVersion) {
            // 优先使用assets中的phone config
            return assetCfg;
        }
        return localCfg;
    }

    @Override
    public void restartApp() {
        // Schedules AppActivity to start 1000 ms later through AlarmManager, then kills this
        // process. The call is setExactAndAllowWhileIdle from API 23, setExact from API 19 and set
        // before that. The alarm is what brings the app back after the kill, and FLAG_ONE_SHOT
        // lets the pending intent be used once.
        Intent intent = new Intent(GameApp.appContext, AppActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(GameApp.appContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) GameApp.appContext.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                    restartIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        } else {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Login related
    // ============================================================//
    @Override
    public void login(int appID) {
        // getContext must return an AppActivity, because any other type fails the cast before
        // LoginManager is reached.
        AppActivity activity = (AppActivity) AppActivity.getContext();
        LoginManager.getInstance().login(activity, appID);
    }

    @Override
    public void onLoginResult(final int appID, final int errCode, final String desc) {
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                // appID, errCode and desc reach NativeUtil.loginCallback unchanged through the
                // ShareImageUtil.post hand-off.
                NativeUtil.loginCallback(appID, errCode, desc);
            }
        });
    }

    @Override
    public void logout(int appID) {
        LoginManager.getInstance().logout(appID);
    }

    @Override
    public boolean isLoggedIn(int appID) {
        return LoginManager.getInstance().isLoggedIn(appID);
    }

    @Override
    public String getUserId(int appID) {
        return LoginManager.getInstance().getUserId(appID);
    }

    @Override
    public String encodeUri(String str) {
        // Uri.encode percent-encodes everything except letters, digits and a few unreserved marks,
        // and decodeUri reverses it.
        return Uri.encode(str);
    }

    @Override
    public String decodeUri(String str) {
        return Uri.decode(str);
    }

    @Override
    public void loginPlatform(final int platform) {
        // LoginManager.loginPlatform runs on the activity's UI thread. notifyLoginResult below
        // follows the same pattern.
        AppActivity context = (AppActivity) AppActivity.getContext();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().loginPlatform(platform);
            }
        });
    }

    @Override
    public void onReqMeInfo(final int platform, final String url, final boolean bForever) {
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                // Forwards platform, url and bForever to NativeUtil.reqMeInfoCallback through the
                // ShareImageUtil.post hand-off. The friends callbacks below do the same.
                NativeUtil.reqMeInfoCallback(platform, url, bForever);
            }
        });
    }

    @Override
    public void notifyLoginResult(final int platform) {
        AppActivity context = (AppActivity) AppActivity.getContext();
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginManager.getInstance().notifyLoginResult(platform);
            }
        });
    }

    @Override
    public void onReqMeFriends(final int platform, final String url) {
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqMeFriendsCallback(platform, url);
            }
        });
    }

    @Override
    public void reqInvitableFriends(int platform) {
    }

    @Override
    public void onReqInvitableFriends(final int platform, final String userlist) {
        ShareImageUtil.post(new Runnable() {
            @Override
            public void run() {
                NativeUtil.reqInvitableFriendsCallback(platform, userlist);
            }
        });
    }

    @Override
    public void refreshFriends() {

    }

    @Override
    public void setShareKey(String key) {

    }

    @Override
    public String getShareTitle(String key) {
        return LoginManager.getInstance().getShareTitle(key);
    }

    @Override
    public boolean isLoginPending() {
        return false;
    }

    @Override
    public void cancelLogin() {

    }

    @Override
    public void sharePublicData(int channel, String publicDataKey) {
        // Each public-data share starts from a reset ShareConfig. Channels 6 and 8 fetch the
        // top-charts banner and 7 and 9 the singles-ranking banner. Every other channel only
        // resets.
        com.ixvotec.share.ShareConfig.reset();
        if (6 == channel
                || 8 == channel) {

            ShareRequests.fetchTopChartsBanner(publicDataKey);

        } else if (7 == channel
                || 9 == channel) {
            ShareRequests.fetchSinglesRankingBanner(publicDataKey);
        }
    }

    @Override
    public void shareResult(int channel, String result) {
        // Text shares are tagged as source 1, the same source startShare uses for page 3.
        com.ixvotec.share.ShareConfig.shareSource = 1;
        com.ixvotec.share.ShareHelper.getInstance().shareTextToChannel(channel, result);
    }

    @Override
    public void openChannel(int channel) {

    }

    @Override
    public void shareSong(int flag, String songname) {

    }

    @Override
    public void setChannelState(int channel, int state) {
    }

    @Override
    public void shareImage(int channel, String songname, String imageBase64) {
        com.ixvotec.share.ShareHelper.getInstance().shareSongImage(channel, songname, imageBase64);
    }

    @Override
    public void closeChannel(int channel) {
    }

    @Override
    public void followUser(int userid) {
    }

    @Override
    public void shareToHomePage(int channel, String homePage) {
    }

    @Override
    public String getCommonCloudConfig() {
        return getCloudSection(2, "section_common");
    }

    @Override
    public int getUserEnableMix() {
        // The sound-mix preferences live in their own private file, which also holds
        // decode_simple_time. Unset values read as 0.
        SharedPreferences soundPrefs = GameApp.appContext.getSharedPreferences("com.ixvotec.tiles2"
                + ".soundmix", Context.MODE_PRIVATE);
        return soundPrefs.getInt("user_enable_mix", 0);
    }

    @Override
    public int setUserEnableMix(int actionType) {
        SharedPreferences soundPrefs = GameApp.appContext.getSharedPreferences("com.ixvotec.tiles2"
                + ".soundmix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = soundPrefs.edit();
        // Writes under the same key getUserEnableMix reads, and always returns 0.
        editor.putInt("user_enable_mix", actionType);
        editor.apply();
        editor.commit();

        return 0;
    }

    @Override
    public int getDecodeSimpleTime() {
        SharedPreferences soundPrefs = GameApp.appContext.getSharedPreferences("com.ixvotec.tiles2"
                + ".soundmix", Context.MODE_PRIVATE);
        return soundPrefs.getInt("decode_simple_time", 0);
    }

    @Override
    public int setDecodeSimpleTime(int time) {
        SharedPreferences soundPrefs = GameApp.appContext.getSharedPreferences("com.ixvotec.tiles2"
                + ".soundmix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = soundPrefs.edit();
        // Writes the key getDecodeSimpleTime reads, and returns 0 regardless of the write.
        editor.putInt("decode_simple_time", time);
        editor.apply();
        return 0;
    }

    @Override
    public String getCloudSection(int module, String key) {
        return CloudConfigManager.getInstance().getData(module, key);
    }

    @Override
    public String[] getCloudList(int module, String key) {
        List<String> result = CloudConfigManager.getInstance().getList(module, key);
        // A null or empty cloud list becomes an empty array rather than null, so native code can
        // iterate it directly.
        if (result != null && result.size() > 0) {
            return result.toArray(new String[result.size()]);
        }

        return new String[] {};
    }

    @Override
    public String getCloudString(int module, String key, String def, String delim) {
        return CloudConfigManager.getInstance().getString(module, key, def, delim);
    }

    @Override
    public int getCloudInt(final int module, final String configName, final String key, final int defaultValue) {
        return CloudConfigManager.getInstance().getInt(module, configName, key, defaultValue);
    }

    @Override
    public long getCloudLong(final int module, final String configName, final String key,
            final long defaultValue) {
        return CloudConfigManager.getInstance().getLong(module, configName, key, defaultValue);
    }

    @Override
    public boolean getCloudBoolean(final int module, final String configName, final String key,
            final boolean defaultValue) {
        return CloudConfigManager.getInstance().getBoolean(module, configName, key, defaultValue);
    }

    @Override
    public double getCloudDouble(final int module, final String configName, final String key,
            final double defaultValue) {
        return CloudConfigManager.getInstance().getDouble(module, configName, key, defaultValue);
    }

    /**
     * 设备标识做 CRC32 后对 10 取余，得到 0~9 的分组
     */
    @Override
    public int getDeviceBucket() {
        // When no device code exists, the first value of AppInfoUtil.getIds is used instead.
        // CRC32.getValue is an unsigned 32-bit number held in a long, so the remainder cannot go
        // negative. For example, 3456789012 % 10 gives bucket 2.
        String code = DeviceInfoProvider.getDeviceCode(GameApp.appContext);
        if (TextUtils.isEmpty(code)) {
            code = String.valueOf(AppInfoUtil.getIds()[0]);
        }

        CRC32 crc32 = new CRC32();
        try {
            crc32.update(code.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (int) (crc32.getValue() % 10);
    }

    @Override
    public boolean isAdReady(int adPosId, int showAdMode, int posType) {
        // Only adPosId decides readiness, and showAdMode and posType are ignored. No current
        // activity means not ready.
        Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            return false;
        }
        return AdManager.isAdReady(activity, adPosId);
    }

    @Override
    public void showAd(final int adType, int adShowType, int showAdUIType) {
        final Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener given to getAd overrides nothing. The ad is shown only when it
                // reports available, and exceptions from isAvailable or show are logged and
                // dropped.
                AdPlugin adPlugin = AdManager.getAd(activity, adType, new AdListener() {
                });
                if (adPlugin != null) {
                    try {
                        if (adPlugin.isAvailable()) {
                            adPlugin.show(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void closeAd(final int adType) {
        final Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fetches the ad with a null listener only to reach the instance to close. If no
                // ad is returned, nothing happens.
                AdPlugin adPlugin = AdManager.getAd(activity, adType,
                        null);
                if (adPlugin != null) {
                    adPlugin.close();
                }
            }
        });
    }

    @Override
    public void playRewardAd(final int adType) {
    }

    @Override
    public int getGameUiState() {
        com.ixvotec.game.GameStateManager.GameUI gameUi = com.ixvotec.game.GameStateManager.getInstance()
                .getCurrentUI();

        // Maps the current UI to fixed codes for native code: home 200, music 300, hall 400 and
        // setting 500. Null or any other UI gives -1.
        int stateID = -1;
        if (gameUi == null) {
            stateID = -1;
        } else {
            switch (gameUi) {
                case UI_HOME:
                    stateID = 200;
                    break;
                case UI_MUSIC:
                    stateID = 300;
                    break;
                case UI_HALL:
                    stateID = 400;
                    break;
                case UI_SETTING:
                    stateID = 500;
                    break;

                default:
                    break;
            }
        }

        return stateID;
    }

    @Override
    public void checkUiState() {
    }

    @Override
    public int getVideoType() {
        return 0;
    }

    @Override
    public void onMemoryLevel(int memoryLevel) {
    }

    @Override
    public boolean isMsgBoxEnabled() {
        return SharedPrefs.getBoolean("key_msg_box_enable", true);
    }

    @Override
    public String getRedDotNumber() {
        return "";
    }

    @Override
    public void showTabRedDot() {
    }

    @Override
    public void exitGame() {
        // prepareExit runs before the activity check, so it happens even when no activity is
        // current. On the UI thread, when third-party pay is unsupported, the platform
        // exitListener handles the exit if it is set. Otherwise the pay agent holder handles it.
        com.ixvotec.PlatformManager.getInstance().prepareExit();

        final Activity activity = AppActivity.getCurrentActivity();

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if ("yingyonghui".equals("unicom")
                        || "yingyonghui".equals("telecom") || "yingyonghui".equals("xiaomi")) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    if (!PayAgentHolder.isSupportThirdPartyPay()) {
                        com.ixvotec.PlatformManager platformManager = com.ixvotec.PlatformManager
                                .getInstance();
                        if (platformManager != null && platformManager.exitListener != null) {
                            platformManager.exitListener.onSWTExit();
                        }
                    } else {
                        PayAgentHolder.createInstance().exitGame(activity);
                    }
                }
            }
        });
    }

    @Override
    public void checkUpdateWithWindow() {
        checkUpdateAsync(true);
    }

    @Override
    public boolean hasNewVersion() {
        return com.ixvotec.game.update.UpdateHelper.hasNewVersion(GameApp.appContext);
    }

    @Override
    public void checkUpdate(boolean showWindow) {
        // Updates are always enabled first. With showWindow the update UI is shown; otherwise a
        // check runs with both extra flags false.
        com.ixvotec.game.update.UpdateHelper.setEnabled(GameApp.appContext, true);

        if (showWindow) {
            com.ixvotec.game.update.UpdateHelper.showUpdate(GameApp.appContext);
        } else {
            com.ixvotec.game.update.UpdateHelper.checkUpdate(GameApp.appContext, false, false);
        }
    }

    @Override
    public void checkUpdateAsync(final boolean showWindow) {
        // Runs checkUpdate on the main thread. checkUpdateWithWindow takes this path with
        // showWindow set to true.
        GameApp.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                checkUpdate(showWindow);
            }
        });

    }

    @Override
    public void setFeatureEnabled(boolean enable, int type) {
    }

    private void notifySpringRedPacketIfPending() {
        // The pending red packet flag is used once: native code is told, then the flag is cleared,
        // so a later return to home does not repeat it.
        if (SharedPrefs.getBoolean("key_should_get_spring_red_packet",
                false)) {
            NativeUtil.notifySendRedPacketSuccess(true);
            SharedPrefs.putBoolean(
                    "key_should_get_spring_red_packet", false);
        }
    }

    @Override
    public void setGameUi(int from) {
        // The UI state is stored first because every later step reads it back through
        // GameStateManager. Entering home checks login and delivers a pending red packet. The
        // playing state goes to UpdateHelper and, on the main thread, to the pay agents.
        // SyncIpcProvider.setDmcSdkEnabled is false while playing and true otherwise.
        com.ixvotec.game.GameStateManager.getInstance().setCurrentUI(
                com.ixvotec.game.GameStateManager.GameUI.fromValue(from));
        if (com.ixvotec.game.GameStateManager.getInstance().isInHome()) {
            LoginManager.getInstance().checkLogin();
            notifySpringRedPacketIfPending();
        }
        com.ixvotec.game.update.UpdateHelper.setPlaying(
                com.ixvotec.game.GameStateManager.getInstance().isPlaying());

        GameApp.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PayAgentHolder.createInstance().onPlayState(
                        com.ixvotec.game.GameStateManager.getInstance().isPlaying());
            }
        });

        if (com.ixvotec.game.GameStateManager.getInstance().isPlaying()) {
            SyncIpcProvider.setDmcSdkEnabled(false);
        } else {
            SyncIpcProvider.setDmcSdkEnabled(true);
        }
    }

    @Override
    public void showUpdateWhenReady() {
        // The flag is set before the delayed attempt. If home is not current when the 100 delay
        // ends, the flag stays set for resumeUpdateIfPending.
        pendingUpdate = true;
        GameApp.getInstance().runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                resumePendingUpdate();
            }
        }, 100);
    }

    private static void resumePendingUpdate() {
        // Acts only when home is current. The flag is cleared even when no activity exists to show
        // the prompt, and in that case the prompt is skipped.
        if (com.ixvotec.game.GameStateManager.getInstance().isInHome()) {
            Activity act = AppActivity.getCurrentActivity();
            if (act != null) {
                com.ixvotec.game.update.UpdateHelper.showPendingUpdate(
                        act, false);
            }
            pendingUpdate = false;
        }
    }

    @Override
    public void resumeUpdateIfPending() {
        GameApp.getInstance().runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked inside the delayed task, so a prompt already handled by
                // showUpdateWhenReady is not shown twice.
                if (pendingUpdate) {
                    resumePendingUpdate();
                }
            }
        }, 100);
    }

    @Override
    public void openChristmasPage() {
        // Player info, diamond count and device JSON are stored before the page starts with
        // channel 1. Unlike openWebView, this runs on the calling thread and starts from
        // AppActivity.getContext.
        WebDataStore.getInstance(GameApp.appContext).setPlayerInfo(NativeUtil.getPlayerInfo());
        WebDataStore.getInstance(GameApp.appContext).put("diamond_count",
                NativeUtil.getDiamond(false));
        WebDataStore.getInstance(GameApp.appContext).put("feed_back_device_json",
                FeedbackInfo.getDeviceJson());
        WebViewActivity.start(AppActivity.getContext(),
                "http://board.example/dttwt2/christmas.html",
                1);
    }

    @Override
    public boolean isSystemMessage() {
        return false;
    }

    @Override
    public boolean isAtMessage() {
        return false;
    }

    @Override
    public void setFollowState(int userID, boolean isFollow) {
    }

    @Override
    public boolean isH5Login() {
        return SharedPrefs.getBoolean("key_h5_login", false);
    }

    @Override
    public void onUploadDebugInfoResult(final int result) {
        // The result is posted to the Cocos2d-x GL thread before reaching NativeUtil.
        // postFeedbackInfo uses the same hand-off.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onUploadDebugInfoRes(result);
            }
        });
    }

    @Override
    public void reportCrash(String title, String stackTrace, String scene) {
        com.ixvotec.crashreport.CrashReporter.report(GameApp.appContext, title, stackTrace, scene);
    }

    @Override
    public void uploadDebugInfo() {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public long getAtMessageCount() {
        return -1;
    }

    @Override
    public long getTopicReplyCount() {
        return -1;
    }

    @Override
    public long getRedDotCount() {
        return -1;
    }

    @Override
    public void setSignature(String signature) {
    }

    /**
     * 意见反馈入口
     */
    @Override
    public void openFeedback() {
        // 先把设备信息保存起来,确保意见反馈页面直接拿来用
        WebDataStore.getInstance(GameApp.appContext).put("feed_back_device_json",
                FeedbackInfo.getDeviceJson());
        String link = "";
        // The page opens with channel 2. Across this class, openWebView passes 0,
        // openChristmasPage 1, openFeedback 2, and openWebViewWithType 3 or 0.
        boolean isGp = "yingyonghui".startsWith("gp");
        if (isGp) {
            link = "http://board.example/feedback/feedback.html?v=a";
        } else {
            link = "http://board.example/feedback/feedback_cn.html";
        }
        WebViewActivity.start(AppActivity.getCurrentActivity(), link, 2);
    }

    @Override
    public void postFeedbackInfo(final String data) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.doPostFeedbackInfo(data);
            }
        });
    }

    @Override
    public void setResumed(boolean onResume) {
    }

    @Override
    public void syncData() {
    }

    @Override
    public String getBindingState(int appID) {
        return "";
    }

    @Override
    public void setLoginUseType(int usetype) {
    }

    @Override
    public void reportEventNum(String eventNum) {
    }

    @Override
    public int getLoginPlatform() {
        // Returns 0 when no login platform has been stored. getAppId reads the same key.
        return SharedPrefs.getInt("key_login_platform", 0);
    }

    @Override
    public boolean isTencentSilentTokenValid(int platformType) {
        boolean ret = false;
        // Platform 1003 is always treated as valid, and 1001 asks WeChatLogin about the access
        // token. Any other platform is invalid.
        if (platformType == 1003) {
            ret = true;
            Logger.debug("getTencentSlientTokenVaild", "qq return true");
        } else if (platformType == 1001) {
            ret = WeChatLogin.getInstance().isAccessTokenValid();
            Logger.debug("getTencentSlientTokenVaild", "wechat access is valid " + String.valueOf(ret));
        }

        return ret;
    }

    @Override
    public boolean isTencentNotSilentTokenValid(int platformType) {
        boolean ret = false;
        // Platform 1003 asks isQQTokenValid and 1001 asks isRefreshTokenValid. Other values return
        // false.
        if (platformType == 1003) {
            ret = WeChatLogin.getInstance().isQQTokenValid();
            Logger.debug("getTencentNotSlientTokenVaild", "qq accessToken isValid is "
                    + String.valueOf(ret));
        } else if (platformType == 1001) {
            ret = WeChatLogin.getInstance().isRefreshTokenValid();
            Logger.debug("getTencentNotSlientTokenVaild",
                    " wechat refreshtoken isValid is "
                            + String.valueOf(ret));
        }

        return ret;

    }

    @Override
    public void checkTencentAccessToken(int platformType) {
        // Only 1001 triggers a refresh, with a TokenCallback that overrides nothing. 1003 and any
        // other value do nothing.
        if (platformType == 1003) {

        } else if (platformType == 1001) {
            WeChatLogin.getInstance().refreshToken(new TokenCallback() {
            });
        }
    }

    @Override
    public void refreshTencentLogin(int platformType) {
        // Platform 1003 restarts login with argument 2, and 1001 refreshes with a null callback.
        // Other values are ignored.
        if (platformType == 1003) {
            WeChatLogin.getInstance().beginLogin(2);

        } else if (platformType == 1001) {
            WeChatLogin.getInstance().refreshToken(null);
        }
    }

    @Override
    public void showLoginRewardToast(final int flag) {
        Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginRewardToast.showRewardToast(flag);
            }
        });

    }

    @Override
    public boolean isLoginSelectAccount() {
        boolean ret = false;

        // Reads the flag written by setLoginSelectAccount, and an unset flag means false.
        if (SharedPrefs.getBoolean("key_login_select_account", false)) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void setLoginSelectAccount(boolean select) {
        SharedPrefs.putBoolean("key_login_select_account", select);
    }

    @Override
    public boolean switchAccount(boolean status) {
        boolean ret = false;

        // The select-account flag is cleared before switching, so it is false afterwards whatever
        // switchAccount returns.
        SharedPrefs.putBoolean("key_login_select_account", false);
        ret = WeChatLogin.getInstance().switchAccount(status);

        return ret;
    }

    @Override
    public void openSpringShare(int flag) {
        Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        SpringShareActivity.start(activity, flag);
    }

    @Override
    public String getAppChannel() {
        return GameApp.getChannel();
    }

    @Override
    public String getProductKey() {
        return GameApp.getProductKey();
    }

    @Override
    public boolean getLaunchFlag() {
        return GameApp.launchFlag;
    }

    @Override
    public void onGameLoaded() {
        // Skipped when no activity is current. The cast inside the task requires the current
        // activity to be an AppActivity.
        Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity) activity).onGameLoaded();
            }
        });

    }

    @Override
    public void setMusicList(String json) {
    }

    // 锁定歌曲
    @Override
    public void lockMusic(int songId, int diamond) {

    }

    /**
     * 只在没有待处理的解锁请求时逐首通知解锁
     */
    @Override
    public void pushUnlockMusic(String json) {
        // A non-empty pending list means an earlier batch is unresolved, so the whole new batch is
        // dropped. Each entry is queued and announced to native code one at a time. songId,
        // moneyType and moneyNum default to 0 when absent. If parsing fails midway, entries
        // already added stay pending.
        if (pendingUnlockMusic.size() > 0)
            return;
        try {
            JSONArray array = new JSONArray(json);
            JSONObject object;
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                pendingUnlockMusic.add(object);
                final int songId = object.optInt("songId");
                final int moneyType = object.optInt("moneyType");
                final int moneyNum = object.optInt("moneyNum");
                ActionRunner.run(new ActionRunner.Action() {
                    @Override
                    public void execute() {
                        // moneyNum is passed before moneyType, the reverse of the order in which
                        // they are read.
                        NativeUtil.pushUnlockMusicNotify(songId, moneyNum, moneyType, false);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnlockMusicResult(int songId, int result) {
        // Keys combine id and result, so one song reported with two different results counts
        // twice, and an exact repeat counts once. Example: with two pending songs, results (5,1),
        // (5,1), (7,1) give keys "5:1" and "7:1", and the second distinct key clears both lists.
        // An empty batch clears on the first result.
        String key = songId + ":" + result;
        if (!notifiedUnlockKeys.contains(key)) {
            notifiedUnlockKeys.add(key);
        }

        if (notifiedUnlockKeys.size() >= pendingUnlockMusic.size()) {
            pendingUnlockMusic.clear();
            notifiedUnlockKeys.clear();
        }

    }

    /**
     * 查询歌曲解锁状态并通知web页面
     * 
     * @param songIds
     *            如 [234,456]
     */
    @Override
    public void queryUnlockMusic(String songIds) {
        try {
            // Strips brackets, splits on commas and removes quotes before parsing each id, so both
            // [234,456] and ["234","456"] parse, but each output key keeps the original token. If
            // the lookups return true then false, the first input yields {234:true,456:false}.
            // Empty tokens are skipped. A non-numeric token throws, is caught, and nothing is
            // stored or broadcast.
            songIds = songIds.replaceAll("\\[", "");
            songIds = songIds.replaceAll("]", "");
            String[] songArray = songIds.split(",");
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("{");
            for (int i = 0; i < songArray.length; i++) {
                if (!TextUtils.isEmpty(songArray[i])) {
                    boolean isLocked = NativeUtil.isUnlockMusicByMid(Integer.parseInt(
                            songArray[i].replaceAll("\"", "")));
                    String songInfo = songArray[i] + ":" + isLocked;
                    if (i + 1 < songArray.length) {
                        strBuilder.append(songInfo).append(",");
                    } else {
                        strBuilder.append(songInfo);
                    }
                }
            }
            strBuilder.append("}");
            // The state string is stored first, and WebBroadcast then notifies the web side, so
            // the reader finds the new value.
            WebDataStore.getInstance(GameApp.appContext).setUnlockState(strBuilder.toString());
            WebBroadcast.send(GameApp.appContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setVolumeState(int state, int volume) {

    }

    @Override
    public boolean isPayProcessEnabled() {
        return com.ixvotec.channel.PayProcessChecker.isEnabled();
    }

    @Override
    public File getLogcatFile(Context context) {
        // A null context falls back to the application context. Any existing logcat.txt is deleted
        // first, so the returned file holds only this dump. logcat -d dumps the current buffer and
        // exits, and waitFor blocks until it does. The method returns null if no file was written,
        // and exceptions are ignored.
        if (context == null) {
            context = GameApp.appContext;
        }
        File logcatFile = null;
        if (context != null) {
            String logcatDir = com.ixvotec.channel.ChannelUtil.getLogDir(context);
            String logcat = logcatDir + "/logcat.txt";
            File file = new File(logcat);
            if (file.exists()) {
                file.delete();
            }
            Log.d("feedback", "getting logcat to " + logcat);
            try {
                Process process = Runtime.getRuntime().exec(
                        "logcat -v threadtime -d -f " + logcat);
                try {
                    int ret = process.waitFor();
                    Log.d("feedback", "get adb log finished at " + ret);
                } finally {
                    process.destroy();
                }
            } catch (Exception e) {
            }
            if (file.exists()) {
                logcatFile = file;
            }
        } else {
            Log.d("feedback", "context is null");
        }
        return logcatFile;
    }

    @Override
    public void startGameSession() {
        // Uses the same session name as endGameSession.
        com.analytics.agent.session.SessionAgent.onSessionStart("game1");
    }

    @Override
    public void endGameSession() {
        com.analytics.agent.session.SessionAgent.onSessionEnd("game1");
    }

    /**
     * 把输入流按UTF-8读成字符串
     * 
     * @param input
     *            输入流
     * @param strSplit
     *            未使用
     * @return 读到的内容
     * @throws Exception
     */
    public static String readStreamToString(InputStream input, String strSplit) throws Exception {

        // Decodes only after the stream ends, so UTF-8 characters split across 1024-byte reads
        // stay intact. The stream is left open for the caller.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len = 0;

        while ((len = input.read(buf, 0, 1024)) != -1) {
            bos.write(buf, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    @Override
    public String listOpenFiles() {
        String str = "";
        int pid = android.os.Process.myPid();
        Process process = null;
        int total = 0;
        int kinfoctotal = 0;
        try {
            // Runs lsof for this process id, logs each output line and counts the lines containing
            // "kinfoc". It returns the raw output, or "" if the command fails. A started process
            // is destroyed in finally.
            process = Runtime.getRuntime().exec("lsof " + String.valueOf(pid));
            str = readStreamToString(process.getInputStream(), "");
            String[] lines = str.split("\n");

            if (lines != null) {
                total = lines.length;
                for (String line : lines) {
                    Log.d("game", line);
                    if (-1 != line.indexOf("kinfoc")) {
                        kinfoctotal++;
                    }
                }

                Log.d("game", "open file list total " + total + " files, has " + kinfoctotal
                        + " infoc files");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return str;
    }

    @Override
    public void sendMessage(String msg) {

    }

    @Override
    public void cancelMusicDownload() {

    }

    @Override
    public void startMusicDownload() {
    }

    // 读取系统输出采样率
    @Override
    public int getOutputSampleRate() {
        Context context = GameApp.appContext;
        if (context == null) {
            return 0;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The output sample-rate property comes back as a decimal string and is parsed with
        // Integer.parseInt. A missing context returns 0.
        String sampleRateStr = am
                .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);

        return Integer.parseInt(sampleRateStr);
    }

    @Override
    public void postMessage(String msg) {

    }

    @Override
    public int getShareStatus() {
        return ShareImageUtil.getStatus();
    }

    // 获取窗口宽度
    @Override
    public int getScreenWidth() {
        int screenWidth = 0;
        // Prefers the display metrics of the app resources and falls back to the default display
        // only when resources are null. It returns 0 if neither is available.
        Resources resources = GameApp.getInstance().getResources();
        if (null != resources) {
            screenWidth = resources.getDisplayMetrics().widthPixels;
        } else {
            WindowManager wm = (WindowManager) GameApp.appContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                screenWidth = wm.getDefaultDisplay().getWidth();
            }
        }

        return screenWidth;
    }

    // 获取窗口高度
    @Override
    public int getScreenHeight() {
        int screenHeight = 0;
        // Uses the same fallback as getScreenWidth, for height.
        Resources resources = GameApp.getInstance().getResources();
        if (null != resources) {
            screenHeight = resources.getDisplayMetrics().heightPixels;
        } else {
            WindowManager wm = (WindowManager) GameApp.appContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                screenHeight = wm.getDefaultDisplay().getHeight();
            }
        }
        return screenHeight;
    }

    @Override
    public void reportGameResult(String json, long gameStartTime) {

    }

    @Override
    public void setShareImage(String image) {

    }

    @Override
    public void setPlayerName(String name) {

    }

    @Override
    public void putBoolean(String key, boolean value) {
        // putBoolean, putInt and putLong pass keys and values straight to SharedPrefs so native
        // code can write preferences directly.
        SharedPrefs.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        SharedPrefs.putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        SharedPrefs.putLong(key, value);
    }

    @Override
    public void scheduleNotification(int notifyID, String iconName, String text, String jumpUrl,
            String intentURI, int intervalSeconds) {
        // The interval is given in seconds and converted to milliseconds in int arithmetic. Values
        // above 2147483 seconds overflow before reaching scheduleNotification.
        NotificationHelper.getInstance().scheduleNotification(notifyID, iconName, text, jumpUrl, intentURI,
                intervalSeconds * 1000);
    }

    @Override
    public void showInstallNotification(int id, String filePath, String appName, String channel) {
        NotificationHelper.getInstance().showInstallNotification(id, filePath, appName, channel);

    }

    @Override
    public void fireActivation(int id, String invitescene) {
        NotificationHelper.getInstance().fireActivation(id, invitescene);
    }

    @Override
    public void cancelInviteNotification(int inviteActivityId) {
        NotificationHelper.getInstance().cancelSchedule(inviteActivityId);
    }

    @Override
    public void removeInviteNotification(int inviteActivityId) {
        NotificationHelper.getInstance().cancelNotification(inviteActivityId);
    }

    @Override
    public String getLanguageString(String key) {

        return LanguageManager.getInstance().getString(key);
    }

    @Override
    public boolean hasAccelerometer() {
        boolean result = false;
        // Returns false when the package manager is unavailable.
        PackageManager pm = GameApp.appContext.getPackageManager();
        if (pm != null) {
            result = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        }
        return result;
    }

    @Override
    public void onContent(String content) {
    }

    @Override
    public void prepareDownload(String downloadUrl) {
        new DownLoadPrepare().prepare(downloadUrl);
    }

    @Override
    public boolean isPartnerChannel() {
        boolean isAnZhi = "yingyonghui".equals("anzhi");
        boolean isOppo = "yingyonghui".equals("oppo");
        return "yingyonghui".equals("chinamobile") || "yingyonghui".equals("uc")
                || isOppo || isAnZhi;
    }

    @Override
    public boolean isChinaMobileChannel() {
        return "yingyonghui".equals("chinamobile");
    }

    @Override
    public void exitBillingGame() {
        Log.d("cheng", "CMBillingGameExit");
        // Passes whatever getCurrentActivity returns, including null, to the holder's exitGame.
        PayAgentHolder.createInstance().exitGame(AppActivity.getCurrentActivity());
    }

    @Override
    public int getSelectAccountPlatform() {
        return SharedPrefs.getInt("key_select_account_platform", 0);
    }

    @Override
    public int getTencentUrlLoginPlatform() {
        return SharedPrefs.getInt("key_tencent_url_login_platform", 0);
    }

    @Override
    public void setTencentUrlLoginPlatform(int platform) {
        SharedPrefs.putInt("key_tencent_url_login_platform", platform);
    }

    @Override
    public void initCloudConfig() {
        CloudConfigManager.getInstance().init(GameApp.appContext);
    }

    @Override
    public void onMobileLoginResult(int isShowNative) {
        final AppActivity activity = (AppActivity) AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A value of 0 closes the native dialog, refreshes and dismisses the activity dialog, and
        // stores 1002 as the value getLoginPlatformForCn returns for other packages. Any other
        // value only refreshes the dialog.
        if (isShowNative == 0) {
            NativeUtil.mobileLoginDialogClose();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.refreshDialog();
                    activity.dismissDialog();
                }
            });
            SharedPrefs.putInt(
                    "key_login_platform_for_cn", 1002);
        } else {

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.refreshDialog();
                }
            });

        }
    }

    @Override
    public void showMainDialog() {
        final AppActivity activity = (AppActivity) AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showMainDialog();
            }
        });

    }

    @Override
    public int getAppStatus() {
        return AppInfoUtil.getStatus();
    }

    @Override
    public void resetLoginPlatformForCn() {
        // Clears the value stored by onMobileLoginResult, so getLoginPlatformForCn for other
        // packages returns 0 again.
        SharedPrefs.putInt("key_login_platform_for_cn", 0);
    }

    @Override
    public void reportGameActive(boolean isNewUser) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // isNewUser is sent as the text "true" or "false", and any failure while reporting is
            // swallowed.
            map.put("isNewUser", String.valueOf(isNewUser));
            com.analytics.agent.EventAgent.onEvent(GameApp.appContext, "GameActive", map);
            Log.d("mys", "GameActive isNewUser = " + isNewUser);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean showCountdownWidget() {
        boolean isMi = TextUtils.equals("yingyonghui", "xiaomi");
        boolean isHuawei = TextUtils.equals("yingyonghui", "huawei");
        boolean isVivo = TextUtils.equals("yingyonghui", "vivo");
        return isMi || isHuawei || isVivo ? CloudConfigManager.getInstance().getBoolean(2, "section_common",
                "show_countdown_widget", false) : CloudConfigManager.getInstance().getBoolean(2, "section_common",
                "show_countdown_widget", false);
    }

    @Override
    public boolean isCarrierChannel() {
        boolean isUnicom = TextUtils.equals("yingyonghui", "unicom");
        boolean isMobile = TextUtils.equals("yingyonghui", "chinamobile");
        boolean isTelecom = TextUtils.equals("yingyonghui", "telecom");
        return isUnicom || isMobile || isTelecom;
    }

    @Override
    public boolean isChannelSupported() {
        return com.ixvotec.channel.ChannelSupport.isSupported();
    }

    @Override
    public boolean isSupportMobilePay() {
        return PayAgentHolder.isSupportMobilePay();
    }

    @Override
    public boolean isSupportThirdPartyPay() {
        return PayAgentHolder.isSupportThirdPartyPay();
    }

    @Override
    public boolean isUcPackage() {
        // Returns true when the current package name is a suffix of the fixed literal, which
        // includes an exact match.
        return "com.ixvotec.tiles2_cn.uc".endsWith(GameApp.appContext.getPackageName());
    }

    @Override
    public boolean isDefaultChannelGroup() {
        // Parses the channel id string as a decimal int and checks it against four fixed ids.
        // isBaiduChannel below checks a single id the same way.
        final int channel = Integer.parseInt(com.ixvotec.channel.ChannelUtil.getChannelId(GameApp.appContext));
        return channel == 100001 || channel == 100046
                || channel == 100047 || channel == 100048;
    }

    @Override
    public boolean isBaiduChannel() {
        final int channel = Integer.parseInt(com.ixvotec.channel.ChannelUtil.getChannelId(GameApp.appContext));
        return channel == 100003;
    }

    @Override
    public void exitBaidu() {
        Log.d("cheng", "exitBaidu");
        PayAgentHolder.createInstance().exitBaidu(AppActivity.getCurrentActivity());
    }

    @Override
    public void showLoadingView() {
        // Skipped when there is no current activity. The loading view is shown on that activity's
        // UI thread.
        final AppActivity activity = (AppActivity) AppActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showLoadingView();
            }
        });
    }

    @Override
    public boolean canShare() {
        // The cloud value is a "#"-separated list of channel ids, and a listed channel gets false.
        // With "100001#100003", channel 100003 gets false and channel 100046 gets true. An empty
        // or absent value falls back to allowing share unless ChannelCheck.isRestricted.
        boolean canShare = false;
        final String key = "key_flavor_close_share";
        final String delim = "#";
        String result = CloudConfigManager.getInstance().getString(2, "section_common",
                key,
                null);
        if (!TextUtils.isEmpty(result)) {
            String channelId = getChannelId();
            String[] flavors = result.split(delim);
            for (String value : flavors) {
                if (channelId.equals(value)) {
                    Log.d("CMCF", "f = " + value);
                    return false;
                }
            }
            return true;
        } else {
            if (!ChannelCheck.isRestricted()) {
                canShare = true;
            }
        }
        // 后台未配置
        return canShare;
    }

    @Override
    public boolean canShareScreenshot() {
        // Applies the same rule as canShare, driven by key_flavor_support_screen_shot. A listed
        // channel gets false, and a non-empty list without it gets true. With no value, it falls
        // back to the restriction check.
        boolean canShot = false;

        final String key = "key_flavor_support_screen_shot";
        final String delim = "#";
        String result = CloudConfigManager.getInstance().getString(2, "section_common",
                key,
                null);
        if (!TextUtils.isEmpty(result)) {
            String channelId = getChannelId();
            String[] flavors = result.split(delim);
            for (String value : flavors) {
                if (channelId.equals(value)) {
                    Log.d("CMCF SCREEN SHOT", "f = " + value);
                    return false;
                }
            }
            return true;
        } else {
            if (!ChannelCheck.isRestricted()) {
                canShot = true;
            }
        }
        // 后台未配置
        return canShot;
    }

    @Override
    public boolean isCompletedLevel(int level) {
        return LevelRecord.isCompletedLevel(level);
    }

    @Override
    public int getLogCount() {
        return ActivityLogger.getLogCount(GameApp.appContext);
    }

    @Override
    public void refreshRedDot() {

    }

    @Override
    public boolean needShowRedDot(boolean velocity, int dx) {
        return false;
    }

    @Override
    public void clearRedDot() {

    }

    @Override
    public void updateRedDot() {

    }

    @Override
    public boolean checkPayProcessAvailable() {
        // PayProcessChecker is initialized on every call before the query. isPayProcessEnabled
        // reads the state without initializing.
        com.ixvotec.channel.PayProcessChecker.init(GameApp.appContext);
        return com.ixvotec.channel.PayProcessChecker.isAvailable();
    }

    @Override
    public boolean checkPayProcessEnabled() {
        com.ixvotec.channel.PayProcessChecker.init(GameApp.appContext);
        return com.ixvotec.channel.PayProcessChecker.isEnabled();
    }

    @Override
    public void notifyCdFragmentDataChanged() {
        Context context = GameApp.appContext;
        // Sends a command extra to ReportService, the same pattern setLanguage and
        // notifyPublicDataChange use. The command_start_report extra selects what the service
        // does.
        Intent reportIntent = new Intent(context, ReportService.class);
        reportIntent.putExtra("command_start_report",
                "command_notify_cd_fragment_data_changed");
        context.startService(reportIntent);
    }

    @Override
    public void onSceneChange(String current, String next) {

    }

    @Override
    public String getCloudConfigLocalVersion() {
        // The store is initialized before reading, and "none" is returned when no local version is
        // stored.
        com.ijinshan.cloudconfig.init.CloudConfigInitializer.init(GameApp.appContext);
        return com.ijinshan.cloudconfig.data.CloudConfigStore.getInstance().getString(
                "local_version", "none");
    }

    @Override
    public void shareMiniProgram(final String songName, final String imageKey, final String shareText,
            final String groupCode, final int jumpType, final int jumpFrom) {
        com.ixvotec.share.ShareHelper.getInstance().shareMiniProgram(songName, imageKey, shareText, groupCode, jumpType,
                jumpFrom);
    }

    @Override
    public void notifyPublicDataChange() {
        Log.e("ymym", "ymym notifyPublicDataChange  ");
        final Context context = GameApp.appContext;
        Intent reportIntent = new Intent(context, ReportService.class);
        reportIntent.putExtra("command_start_report", "command_notify_public");
        context.startService(reportIntent);
    }

}
