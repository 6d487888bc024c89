/*
 * Routes the game's share requests to social channels and to the system share, and passes activity
 * results on to the channel that started the latest share. Many entry points read
 * Cocos2dxActivity's context as the Activity, build a ShareInfo, pick a share type and dispatch
 * it; as shareByChannel maps them, 5 is the system share, 6 and 7 are WeChat chat and Moments, 8
 * is Weibo, and 10 and 11 are QQ and Qzone. A channel share runs through shareViaChannel, which
 * checks the network and the app's install state, clears the listener list, starts the share and
 * registers the channel, so onActivityResult reaches it. State is shared through this singleton's
 * listener list, the static install caches and the static ShareConfig fields that
 * buildShareContent and shareWebLink write and other flows read. A separate dialog flow copies an
 * account name to the clipboard and launches WeChat.
 */
package com.ixvotec.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.login.LoginManager;
import com.ixvotec.login.PlayerInfo;
import com.ixvotec.login.RankEntry;
import com.ixvotec.share.platform.QQShare;
import com.ixvotec.share.platform.QQZoneShare;
import com.ixvotec.share.platform.ShareChannel;
import com.ixvotec.share.platform.SinaWeiboShare;
import com.ixvotec.share.platform.SystemShare;
import com.ixvotec.share.platform.WeChatMomentsShare;
import com.ixvotec.share.platform.WeChatShare;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.view.MsgTextView;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.ActionRunner;
import com.ixvotec.util.AppInfoUtil;
import com.ixvotec.util.AppInstallUtil;
import com.ixvotec.util.DeviceInfo;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.ShareImageUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ShareRequests;
import com.ixvotec.util.ThreadUtil;
import com.ixvotec.util.UuidUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Because it is itself an ActivityResultListener, a result handed to this object is passed on to
 * every channel currently registered.
 */
public class ShareHelper implements ActivityResultListener {
    /**
     * Holds -1 until isWechatInstalled first runs, then 0 or 1. Being static, that answer is kept
     * for the life of the process and the probe is not repeated.
     */
    private static int wechatInstalledState = -1;
    /**
     * Same tri-state cache as above, filled by isQqInstalled.
     */
    private static int qqInstalledState = -1;
    private static int weiboInstalledState = -1;

    /**
     * Kept in registration order without duplicates. shareViaChannel and shareToSystem clear it
     * before they start a share and then add their channel, so after either one it holds only that
     * channel.
     */
    private ArrayList<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();
    /**
     * The instance is created when Holder is first initialised, normally on the first getInstance
     * call. JVM class initialisation makes that happen once, even with several threads.
     */
    public static final class Holder {
        public static final ShareHelper instance = new ShareHelper();
    }

    /**
     * Invoked only from shareWithFallback when ShareConfig.shareSource is 0, and it receives the
     * configured ShareInfo in place of a channel share.
     */
    public interface ShareCallback {
        void onShare(ShareInfo shareInfo);
    }

    /**
     * Null until setShareCallback is called; shareWithFallback skips the call while it is null.
     */
    private ShareCallback shareCallback;

    /**
     * Answers by probing for the helper class through reflection rather than by querying the
     * package manager, and caches the result in wechatInstalledState.
     */
    public boolean isWechatInstalled() {
        if (wechatInstalledState == 0) {
            return false;
        }
        if (wechatInstalledState == 1) {
            return true;
        }
        // Whatever the probe returns is stored, so a false result also sticks until the process
        // restarts.
        boolean proceed = isHelperAvailable("com.ixvotec.tiles2_cn.wxapi.WechatHelper", "getInstance");
        if (proceed) {
            wechatInstalledState = 1;
        } else {
            wechatInstalledState = 0;
        }
        return proceed;
    }

    /**
     * Not cached: each call repeats the reflective probe.
     */
    public boolean isSinaInstalled() {
        return isHelperAvailable("com.ixvotec.sina.SinaHelper", "getInstance");
    }

    /**
     * Loads the class by name, looks up a public no-argument method and invokes it with the Class
     * object as receiver, which a static method ignores. The answer is true only if all of that
     * completes; any of the four caught exceptions gives false.
     */
    private boolean isHelperAvailable(String className, String methodName) {
        boolean proceed = false;
        try {
            Class<?> clazz = Class.forName(className);
            Method getInstance = clazz.getMethod(methodName);
            // Invoking the method, and not just finding it, means a getInstance that throws
            // (wrapped as InvocationTargetException) also counts as unavailable.
            getInstance.invoke(clazz);
            proceed = true;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {

        }
        return proceed;
    }

    /**
     * Same cached probe as isWechatInstalled, against the QQ helper class.
     */
    public boolean isQqInstalled() {
        if (qqInstalledState == 0) {
            return false;
        }
        if (qqInstalledState == 1) {
            return true;
        }

        boolean proceed = isHelperAvailable("com.ixvotec.libqq.QQHelper", "getInstance");
        if (proceed) {
            qqInstalledState = 1;
        } else {
            qqInstalledState = 0;
        }
        return proceed;
    }

    /**
     * 分享到微信会话
     *
     * @param activity
     * @param sharedata
     * @return 是否分享成功
     */
    public boolean shareToWeChatSessionShare(Activity activity, ShareInfo sharedata) {
        // Each call builds a fresh channel object, and shareViaChannel registers that object for
        // the result that follows.
        return shareViaChannel(activity, new WeChatShare(activity), sharedata);
    }

    /**
     * 分享到微信朋友圈
     *
     * @param activity
     * @param sharedata
     * @return 是否分享成功
     */
    public boolean shareToWeChatTimelineShare(Activity activity, ShareInfo sharedata) {
        return shareViaChannel(activity, new WeChatMomentsShare(activity), sharedata);
    }

    /**
     * 分享到微博
     *
     * @param activity
     * @param sharedata
     * @return 是否分享成功
     */
    public boolean shareToWeiboChannel(Activity activity, ShareInfo sharedata) {
        return shareViaChannel(activity, new SinaWeiboShare(activity), sharedata);
    }

    /**
     * 分享到QQ好友
     *
     * @param context
     * @param sharedata
     * @return 是否分享成功
     */
    public boolean shareToQqChannel(Activity context, ShareInfo sharedata) {
        return shareViaChannel(context, new QQShare(context), sharedata);
    }

    /**
     * 分享到QQ空间
     *
     * @param context
     * @param sharedata
     * @return 是否分享成功
     */
    public boolean shareToQzoneChannel(Activity context, ShareInfo sharedata) {
        return shareViaChannel(context, new QQZoneShare(context), sharedata);
    }

    /**
     * 通过分享渠道分享
     *
     * @param activity
     * @param channel
     * @param sharedata
     * @return 是否分享成功
     */
    private boolean shareViaChannel(Activity activity, ShareChannel channel, ShareInfo sharedata) {
        // When the check fails it has already shown a toast; nothing is shared, and earlier
        // listeners stay registered because the clear below is skipped.
        boolean proceed = checkShareAvailable(activity, channel.getPackageName());
        if (proceed) {
            // Clearing first means a result that arrives later reaches only this channel and not
            // one left from an earlier share.
            clearActivityResultListeners();
            channel.share(sharedata);
            // Registration comes after share(), so the channel is only listed once the share has
            // been started without throwing.
            registerActivityResult(channel);
        }
        return proceed;
    }

    /**
     * 默认通过系统分享
     *
     * @param activity
     * @param sharedata
     */
    public void shareToSystem(Activity activity, ShareInfo sharedata) {
        shareToSystem(activity, sharedata, null);
    }

    /**
     * A targetPackage, when not null, takes the share in place of the system chooser.
     */
    private void shareToSystem(Activity activity, ShareInfo sharedata, String targetPackage) {
        // Unlike shareViaChannel there is no network or install check, which is why the other
        // flows fall back to this path when a channel is not available.
        clearActivityResultListeners();
        SystemShare systemShare = new SystemShare(activity);
        systemShare.setTargetPackage(targetPackage);
        systemShare.share(sharedata);
        Logger.debug("MMM", "ShareHelper shareToSystem ");
        registerActivityResult(systemShare);
    }

    /**
     * 检查分享渠道是否可用
     *
     * @param activity
     * @param packageName
     * @return
     */
    public boolean checkShareAvailable(Activity activity, String packageName) {
        // The network is checked first, so with no network and no app only the network toast
        // appears. A null or empty package name fails isAppInstalled and shows the not-found
        // toast.
        if (!isNetworkAvailable()) {
            showToast(activity, NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            return false;
        } else if (!isAppInstalled(packageName)) {
            showToast(activity, NativeUtil.getLanguageTextByKey("app_not_found"));
            return false;
        }
        return true;
    }

    public static ShareHelper getInstance() {
        return Holder.instance;
    }

    /**
     * The work is posted to the UI thread and true is returned at once, whatever the share's
     * outcome. The channel argument only shapes the URL; the share itself always goes to
     * shareViaWeChatSession.
     */
    public boolean shareAsync(final int channel) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ShareInfo shareData = new ShareInfo();
                shareData.setShareDescription(NativeUtil.getLanguageTextByKey("share_how_fast"));
                // Example: with an encoded uuid of "a b" and a player named "P1", the URL becomes
                // the configured base plus "?uuid=a%20b&name=P1".
                shareData.setShareUrl(getAddFriendsUrl(channel));
                shareViaWeChatSession(activity, shareData);
            }
        });
        return true;
    }

    /**
     * The game's add-friends page for the channel, with the player's id and name.
     */
    private String getAddFriendsUrl(int channel) {
        String shareUrl = ShareConfig.getShareUrl(6, channel);
        // The inner UUID is encoded by UuidUtil and then percent-encoded so it can sit in a query
        // string.
        String fbid = UuidUtil.encode(NativeUtil.getInnerUUID());
        fbid = Uri.encode(fbid);
        // If the encoded id is empty the bare base URL is returned. The name is added only when
        // there is both an id and a player.
        if(!TextUtils.isEmpty(fbid)) {
            shareUrl += "?uuid=" + fbid;
            PlayerInfo playerInfo = LoginManager.getInstance().getPlayerInfo();
            if(playerInfo != null) {
                shareUrl += "&name=" + Uri.encode(playerInfo.getName());
            }
        }
        return shareUrl;
    }

    /**
     * Sends a plain-text intent straight to the WeChat component named by the enum. This path
     * registers no result listener.
     */
    private void shareViaWeChatSession(Activity activity, ShareInfo shareData) {
        boolean checkAvailable = checkShareAvailable(activity, com.ixvotec.share.ShareChannel.WeChat.getPackageName());
        if(checkAvailable) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            ComponentName componentName = new ComponentName(com.ixvotec.share.ShareChannel.WeChat.getPackageName(), com.ixvotec.share.ShareChannel.WeChat.getClassName());
            intent.setComponent(componentName);
            // Description and URL are joined with a single space into one text extra.
            intent.putExtra(Intent.EXTRA_TEXT, shareData.getShareDescription() + " " + shareData.getShareUrl());
            intent.setType("text/plain");
            AppInfoUtil.startActivity(activity, intent);

        } else {
            // When the check fails, a toast has already been shown and the system share then runs
            // as well.
            shareToSystem(activity, shareData);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回调到所有观察者
        if (activityResultListeners == null || activityResultListeners.size() == 0)
            return;
        Logger.debug("MMM", "ShareHelper onActivityResult size=" + activityResultListeners.size());
        // A copy, because a listener that handles its result unregisters itself.
        for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(activityResultListeners)) {
            Logger.debug("MMM", "ShareHelper onActivityResult " + listener);
            // Every listener receives every result whatever the request code, so matching the
            // request is left to each listener.
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 检查应用是否已安装
     *
     * @param packageName
     * @return
     */
    public boolean isAppInstalled(String packageName) {
        // A missing package makes getPackageInfo throw, and any exception there yields false.
        // GET_GIDS only affects what the returned info would contain.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                GameApp.appContext.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_GIDS);
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the listener unless an equal one is already present, so registering twice is a no-op.
     * When the list is empty the scan is skipped.
     */
    public void registerActivityResult(ActivityResultListener listener) {
        Logger.debug("MMM", "ShareHelper registerActivityResult abc " + listener);
        if (activityResultListeners.size() == 0) {
            activityResultListeners.add(listener);
            Logger.debug("MMM", "ShareHelper registerActivityResult add " + listener);
            Logger.debug("MMM", "ShareHelper after registerActivityResult size=" + activityResultListeners.size());
        } else {
            boolean isExist = false;
            Iterator<ActivityResultListener> iterator = activityResultListeners.iterator();
            while (iterator.hasNext()) {
                ActivityResultListener registered = iterator.next();
                // Equality is decided by the registered object's equals, which is identity unless
                // a listener overrides it.
                if (registered.equals(listener)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Logger.debug("MMM", "ShareHelper registerActivityResult add " + listener);
                activityResultListeners.add(listener);
            } else {
                Logger.debug("MMM", "ShareHelper registerActivityResult exist,not add" + listener);
            }
            Logger.debug("MMM", "ShareHelper after registerActivityResult size=" + activityResultListeners.size());
        }
    }

    /**
     * Removes only the first equal entry. Since registration rejects duplicates there is no second
     * one, and a listener that is not present leaves the list unchanged.
     */
    public void unRegisterActivityResult(ActivityResultListener listener) {
        if (activityResultListeners.size() == 0)
            return;
        Logger.debug("MMM", "ShareHelper unRegisterActivityResult " + listener);
        Logger.debug("MMM", "ShareHelper before unRegisterActivityResult size="
                + activityResultListeners.size());
        int removeIndex = -1;
        for (int i = 0; i < activityResultListeners.size(); i++) {
            ActivityResultListener shareListener = activityResultListeners.get(i);
            if (shareListener.equals(listener)) {
                removeIndex = i;
                Logger.debug("MMM", "ShareHelper unRegisterActivityResult remove" + listener);
                break;
            }
        }
        // Removal waits until after the loop, so the list is not changed while it is being
        // scanned.
        if (removeIndex >= 0) {
            activityResultListeners.remove(removeIndex);
        }
        Logger.debug("MMM", "ShareHelper after unRegisterActivityResult size="
                + activityResultListeners.size());
    }

    /**
     * Used by the share paths before they register their own channel, so a result cannot reach a
     * channel from an earlier share.
     */
    public void clearActivityResultListeners() {
        activityResultListeners.clear();
        Logger.debug("MMM", "ShareHelper mActivityResultList destory ");
    }

    /**
     * Posting to the UI thread lets off-thread callers such as checkShareAvailable show a toast.
     * The application context keeps the toast independent of the activity.
     */
    private void showToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameApp.appContext, text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(GameApp.appContext);
    }

    /**
     * An empty or null path does nothing. The boolean results of the permission calls are ignored,
     * so a failure passes silently.
     */
    private static void makeFileReadable(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // With ownerOnly set to false, read and execute permission is granted to all users and not
        // only to the owner.
        file.setReadable(true, false);
        file.setExecutable(true, false);
    }

    /**
     * Builds a text-only share and hands it to shareByChannel. Types outside 5, 6, 7, 8, 10 and 11
     * share nothing.
     */
    public void shareGameResult(final int shareChannel) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();

        final String shareDescription=NativeUtil.getLanguageTextByKey("share_how_fast");
        final ShareInfo shareData = new ShareInfo();
        shareData.configure(shareChannel, 4);
        shareData.setShareDescription(shareDescription);
        shareByChannel(activity,shareData);
    }
    /**
     * 构建分享内容
     *
     * @param score
     * @param songName
     * @param screenshotPath
     * @param order
     * @return
     */
    public ShareInfo buildShareContent(String score, String songName, String screenshotPath, int order) {
        // Side effect: this overwrites the static ShareConfig song name and score, which later
        // shares will read.
        ShareConfig.songName = songName;
        // The text depends on ShareConfig.shareSource and ShareConfig.platform. It stays null for
        // any other source, and for source 1 with a platform other than 1 to 3. The order argument
        // plays no part in the result.
        ShareConfig.score = score;
        String desc = null;
        // Source 1 builds its text from the star level or the scale; source 0 below uses the song
        // name.
        if (1 == ShareConfig.shareSource) {
            switch (ShareConfig.platform) {
                case 1:
                    int level = ThreadUtil.getStarLevel();
                    String star;
                    if (level <= 3) {
                        star=NativeUtil.getLanguageTextByKey("shareshow_text1_star");
                    } else {
                        // Levels above 3 count as crowns, starting again from 1. Example: level 5
                        // becomes 2 with the crown text, while level 3 stays 3 with the star text.
                        level = level - 3;
                        star = NativeUtil.getLanguageTextByKey("shareshow_text1_crown");
                    }
                    // The number and the unit word are joined with a space, for example "2 "
                    // followed by the crown text.
                    star = level + " " + star;
                    desc = String.format(NativeUtil.getLanguageTextByKey("shareshow_text1_main"), songName, star);
                    break;
                case 2:
                case 3:
                    // At a scale of 50 or more, the scale is shown with a percent sign, for
                    // example 75.0 becomes "75.0%". Below 50, the other text is used with
                    // score.
                    if (50.0F <= ShareConfig.shareScale) {
                        desc= String.format(NativeUtil.getLanguageTextByKey("shareshow_text2_main"), ShareConfig.shareScale+ "%");
                    } else {
                        desc = String.format(NativeUtil.getLanguageTextByKey("shareshow_text3_main"), score);
                    }
                    break;
            }
        } else if (ShareConfig.shareSource == 0) {
            desc = String.format(NativeUtil.getLanguageTextByKey("share_msg"), songName);
            // On the Tencent channel the text comes from an Android string resource instead and
            // replaces the share_msg text.
            if (DeviceInfo.isTencentChannel()) {
                desc = String.format(GameApp.appContext.getString(R.string.tencent_share_desc_2), songName);
            }
        }
        // Readability is set before the path is stored, because the path itself, not the file's
        // bytes, travels in the ShareInfo.
        makeFileReadable(screenshotPath);
        ShareInfo shareData = new ShareInfo();
        shareData.setShareDescription(desc);
        // The screenshot path goes in the title field, as it does in the other screenshot flows.
        shareData.setShareTitle(screenshotPath);
        return shareData;
    }

    /**
     * Without a network it shows a toast and answers the game's callback for this order with 0
     * straight away, on the GL thread, before any content is built.
     */
    public void shareWithFallback(String score, String songName, String screenshotPath, int order) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(order, 0);
            return;
        }
        ShareInfo shareData = buildShareContent(score, songName, screenshotPath, order);
        // The product id comes from ShareConfig and is passed along as configure's second argument
        // on every branch.
        int productId = ShareConfig.getShareChannel();
        if (1 == ShareConfig.shareSource) {
            Activity context = (Activity) Cocos2dxActivity.getContext();
            int platform = SharedPrefs.getInt("key_login_platform", 0);
            // The QQ route applies only on the Tencent channel with a stored login platform of
            // 1003 and the QQ helper present. Otherwise the flow falls through to the chain below.
            if (DeviceInfo.isTencentChannel() && platform == 1003) {
                if (isQqInstalled()) {
                    shareData.configure(10, productId);
                    shareToQqChannel(context, shareData);
                    return;
                }
            }
            // Preference order: WeChat Moments when both WeChat and screenshot sharing are
            // supported; the system share for Mi builds or when Weibo is missing; otherwise Weibo.
            if (NativeUtil.isSupportWexinShare() && NativeUtil.isSupportScreenShotShare()) {
                shareData.configure(7, productId);
                shareToWeChatTimelineShare(context, shareData);
            } else if (ShareConfig.isMiBuild() || !NativeUtil.isWeiboInstalled()) {
                shareData.configure(5, productId);
                //先使用系统分享
                shareToSystem(context, shareData);
            } else {
                shareData.configure(8, productId);
                shareToWeiboChannel(context, shareData);
            }
        } else if (ShareConfig.shareSource == 0) {
            // For source 0 no channel share is started here. The configured data goes to
            // shareCallback, if one is set, and the share URLs are requested.
            shareData.configure(order, productId);
            if (shareCallback != null){
                shareCallback.onShare(shareData);
            }
            ShareRequests.fetchShareUrls();
            if (ShareConfig.shareFlag){
            }
        }
    }

    //分享到微信朋友圈
    public void shareToWeChatTimeline (String score, String songName, String screenshotPath, int order) {
        // Unlike shareWithFallback there is no fallback: if the Moments check fails, only its
        // toast is shown.
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(order, 0);
            return;
        }
        Activity context = (Activity) Cocos2dxActivity.getContext();
        ShareInfo shareData = buildShareContent(score, songName, screenshotPath, order);
        int productId = ShareConfig.getShareChannel();
        shareData.configure(7, productId);
        shareToWeChatTimelineShare(context, shareData);
    }

    /**
     * Without a network the game's callback is answered with 6 and 0, whatever the order. The
     * order picks the ranking: 6 and 8 use crown ranks, 7 and 9 use score ranks.
     */
    public void shareSongPlaylist (int order, String screenshotPath) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(6, 0);
            return;
        }
        String shareDescription = null;
        int rankCount = -1, rankIndex = -1;
        PlayerInfo playerInfo;
        List<RankEntry> rankList = null;
        // For any other order rankList and the description stay null.
        if (6 == order || 8 == order) {
            rankList = LoginManager.getInstance().getCrownRanks();
        } else if (7 == order || 9 == order) {
            rankList = LoginManager.getInstance().getScoreRanks();
        }
        playerInfo = LoginManager.getInstance().getPlayerInfo();
        if (playerInfo != null) {
            String fbid = playerInfo.getId();
            // Adding 1 turns the list index into a 1-based rank.
            rankIndex = LoginManager.getInstance().indexOfFbid(fbid, rankList) + 1;
        }
        // rankCount is the number of entries below the player. Example: 10 entries with the player
        // at index 2 gives a rank of 3 and a count of 7. Without player info, rankIndex stays -1
        // and both values become 0.
        if (rankIndex >= 0) {
            rankCount = rankList.size() - rankIndex;
        } else {
            rankCount = rankIndex = 0;
        }
        if (6 == order || 8 == order) {
            // shareshow_text5 takes the count below and the rank; shareshow_text4 takes the
            // current song name and the rank.
            shareDescription = String.format(NativeUtil.getLanguageTextByKey("shareshow_text5"), rankCount, rankIndex);
        } else if (7 == order || 9 == order) {
            shareDescription = String.format(NativeUtil.getLanguageTextByKey("shareshow_text4"), NativeUtil.getSongName(), rankIndex);
        }

        makeFileReadable(screenshotPath);

        ShareInfo shareData = new ShareInfo();
        shareData.setShareDescription(shareDescription);
        shareData.setShareTitle(screenshotPath);
        Activity context = (Activity) Cocos2dxActivity.getContext();
        // WeChat chat is used when the game reports WeChat support; otherwise the system share
        // with type 5.
        if (NativeUtil.isSupportWexinShare()) {
            shareData.configure(6, order);
            shareToWeChatSessionShare(context, shareData);
        } else {
            shareData.configure(5, order);
            shareToSystem(context, shareData);
        }
    }

    /**
     * Same routing as shareSongPlaylist, but with the caller's own text and no ranking.
     */
    public void shareTextWithImage(int order, String screenshotPath, String text) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(6, 0);
            return;
        }
        makeFileReadable(screenshotPath);

        ShareInfo shareData = new ShareInfo();
        shareData.setShareDescription(text);
        shareData.setShareTitle(screenshotPath);
        Activity context = (Activity) Cocos2dxActivity.getContext();
        if (NativeUtil.isSupportWexinShare()) {
            shareData.configure(6, order);
            shareToWeChatSessionShare(context, shareData);
        } else {
            shareData.configure(5, order);
            shareToSystem(context, shareData);
        }
    }

    /**
     * The boolean results of the channel methods are dropped, so callers cannot tell whether a
     * share started.
     */
    public void shareByChannel(Activity activity, ShareInfo shareData) {
        int shareType = shareData.getShareType();
        switch (shareType) {
            case 6:
                shareToWeChatSessionShare(activity, shareData);
                break;
            case 7:
                shareToWeChatTimelineShare(activity, shareData);
                break;
            case 8:
                shareToWeiboChannel(activity, shareData);
                break;
            case 10:
                shareToQqChannel(activity, shareData);
                break;
            case 11:
                shareToQzoneChannel(activity, shareData);
                break;
            case 5:
                shareToSystem(activity, shareData);
                break;
            // An unknown type falls through silently, with no toast and no callback.
            default:
                break;
        }
    }
    /**
     * Always returns true. The share itself is posted to the UI thread.
     */
    public boolean shareToQqOrWeChat(final int productID){
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        // The first branch requires the Tencent channel, a product id of 1 or 3, a login platform
        // of 1003 and the QQ package being installed.
        if(DeviceInfo.isTencentChannel() && (productID == 3 || productID ==1) && NativeUtil.getLoginPlatform() == 1003
                && AppInstallUtil.isInstalled(GameApp.appContext, com.ixvotec.share.ShareChannel.QQ.getPackageName())){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareInfo shareData = new ShareInfo();
                    shareData.setShareDescription(NativeUtil.getLanguageTextByKey("share_how_fast"));
                    shareData.setShareUrl(ShareConfig.getShareUrl(1, productID));
                    // Here the data is configured with type 10 but sent through shareToSystem
                    // without a target package, so the system share handles it.
                    shareData.configure(10, productID);
                    shareToSystem(activity, shareData);
                }
            });
        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareInfo shareData = new ShareInfo();
                    shareData.setShareDescription(NativeUtil.getLanguageTextByKey("share_how_fast"));
                    shareData.setShareUrl(ShareConfig.getShareUrl(1, productID));
                    // Same WeChat, system, Weibo order as in shareToQqOrWeibo below.
                    if (NativeUtil.isSupportWexinShare()) {
                        shareData.configure(6, productID);
                        shareToWeChatSessionShare(activity, shareData);
                    }  else if (ShareConfig.isMiBuild()|| !NativeUtil.isWeiboInstalled()) {
                        shareData.configure(5, productID);
                        shareToSystem(activity, shareData);
                    } else {
                        shareData.configure(8, productID);
                        shareToWeiboChannel(activity, shareData);
                    }
                }
            });
        }
        return true;
    }

    /**
     * On the Tencent channel an invalid token shows the login notice and returns false without
     * sharing. Every other path posts a share to the UI thread and returns true.
     */
    public boolean shareToQqOrWeibo(final int shareProduct){
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (DeviceInfo.isTencentChannel()){
            // isTencentTokenValid may ask for a token refresh and still return false, so this call
            // shows the notice even while a refresh is pending.
            if(!isTencentTokenValid()){
                showTencentLoginNotice();
                return false;
            }else {
                // With a valid token but no 1003 login or no QQ package, control falls through to
                // the chain below.
                if(NativeUtil.getLoginPlatform() == 1003
                        && AppInstallUtil.isInstalled(GameApp.appContext,com.ixvotec.share.ShareChannel.QQ.getPackageName())){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShareInfo shareData = new ShareInfo();
                            shareData.setShareDescription(NativeUtil.getLanguageTextByKey("share_how_fast"));
                            shareData.configure(10, shareProduct);
                            shareToQqChannel(activity, shareData);
                        }
                    });
                    return true;
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareInfo shareData = new ShareInfo();
                shareData.setShareDescription(NativeUtil.getLanguageTextByKey("share_how_fast"));
                if (NativeUtil.isSupportWexinShare()) {
                    shareData.configure(6, shareProduct);
                    shareToWeChatSessionShare(activity, shareData);
                } else if (ShareConfig.isMiBuild()|| !NativeUtil.isWeiboInstalled()) {
                    shareData.configure(5, shareProduct);

                    shareToSystem(activity, shareData);
                } else {
                    shareData.configure(8, shareProduct);
                    shareToWeiboChannel(activity, shareData);
                }
            }
        });
        return true;
    }
    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }
    /**
     * Passes the four values on with a trailing 0.
     */
    public void reportShareData(int adID, int platformId, int time, int firstClick) {
        NativeUtil.reportShareData(adID, platformId, time, firstClick, 0);
    }


    /**
     * The current tad id is placed before the caller's id and action.
     */
    public static void reportTabShow(int id, int action) {
        NativeUtil.reportTabshowOfShare(NativeUtil.getTadId(), id, action);
    }

    /**
     * True only when ThreadUtil reports state 0.
     */
    public boolean isShareEnabled(){
        if(ThreadUtil.getState()==0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Always false.
     */
    public boolean isDisabled() {
        return false;
    }

    /**
     * Requires a stored login platform of 1001 or 1003 and a valid non-silent token. If the silent
     * token is invalid, a refresh is requested and this call still returns false, so a later call
     * may succeed.
     */
    public static boolean isTencentTokenValid(){
        boolean isOK = false;
        int tencentLoginPlatform = SharedPrefs.getInt("key_login_platform", 0);
        if((tencentLoginPlatform == 1003
                || tencentLoginPlatform == 1001 )
                && NativeUtil.getTencentNotSlientTokenVaild(tencentLoginPlatform)){
            // Only when both tokens are valid does the check pass.
            if(!NativeUtil.getTencentSlientTokenVaild(tencentLoginPlatform)){
                NativeUtil.refreshTencentSlientToken(tencentLoginPlatform);
            }else {
                isOK = true;
            }
        }
        return isOK;
    }
    /**
     * The dialog is requested through ActionRunner instead of being shown directly.
     */
    public static void showTencentLoginNotice(){
        ActionRunner.run(new ActionRunner.Action() {
            @Override
            public void run() {
                NativeUtil.showTencentLoginNoticeDialog(1);
            }
        });
    }

    /**
     * Only read and written through the two accessors below; nothing else here touches it.
     */
    private long lastShareTime = 0;
    public long getLastShareTime(){
        return lastShareTime;
    }
    public void setLastShareTime(long lastShareTime){
        this.lastShareTime = lastShareTime;
    }

    /**
     * Set only when the dialog's button launches WeChat without throwing; the time is in epoch
     * milliseconds and stays -1 until then. Both are static, so they last as long as the process,
     * while the persistent flag goes to SharedPrefs.
     */
    public static boolean wechatPublicFollowed = false;
    public static long wechatPublicFollowTime = -1;
    /**
     * Does nothing when there is no current activity.
     */
    public static void showWechatPublicDialog(){
        final Activity activity = AppActivity.getCurrentActivity();
        if (activity != null){
            final Dialog dialog = new Dialog(activity,R.style.dialog);
            // Makes the window's root view transparent so only the layout's own background shows.
            dialog.getWindow().getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_pay_attention_wechat_public);
            MsgTextView titleTextview = (MsgTextView)dialog.findViewById(R.id.title_textview);
            titleTextview.setTextSize(24);
            titleTextview.setText(R.string.pay_attention_wechat_public);
            ImageView close_button = (ImageView)dialog.findViewById(R.id.close_button);
            // A touch outside does not close it; the close button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            close_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView detailTextView = (TextView) dialog.findViewById(R.id.txt_pay_attention_wechat_detail);
            detailTextView.setText(Html.fromHtml(GameApp.appContext.getString(R.string.pay_attention_wechat_public_detail)));
            Button btnOpenWechat = (Button) dialog.findViewById(R.id.btn_open_wechat);

            // The report id depends on whether the tad id is 200. The same id is reported with
            // action 1 when the dialog is shown and action 2 when the button is clicked.
            final int reportId;
            if (NativeUtil.getTadId() == 200){
                reportId = 2405;
            }else {
                reportId = 5006;
            }
            btnOpenWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ShareHelper.reportTabShow(reportId,2);
                    // The dialog has already been dismissed and the click reported before this
                    // check, so having no network ends the flow with only a toast.
                    if (!NetworkUtil.isNetworkAvailable(GameApp.appContext)){
                        Toast.makeText(GameApp.appContext, R.string.share_fb_have_no_network, Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        Context appContext = GameApp.appContext;
                        // Uses the android.text ClipboardManager to copy the account name; the
                        // copy toast appears before WeChat is launched.
                        ClipboardManager cmb = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(appContext.getString(R.string.wechat_public_name));
                        Toast toast = Toast.makeText(appContext, R.string.copy_successful, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // getLaunchIntentForPackage returns null when the package is absent.
                        // startActivity then fails, and the catch shows the not-installed toast.
                        Intent intent = GameApp.appContext.getPackageManager().getLaunchIntentForPackage(com.ixvotec.share.ShareChannel.WeChat.getPackageName());
                        // The current activity is fetched again at click time. If there is none,
                        // nothing starts and the flags stay unset.
                        Activity activity = AppActivity.getCurrentActivity();
                        if (activity != null) {
                            activity.startActivity(intent);
                            // These are written only after startActivity returns.
                            SharedPrefs.putBoolean("key_open_wechat_public", true);
                            wechatPublicFollowed = true;
                            wechatPublicFollowTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        Toast.makeText(GameApp.appContext, R.string.not_install_wechat, Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The show is reported before the dialog appears.
            reportTabShow(reportId,1);
            dialog.show();
        }
    }


    /**
     * 分享链接
     * @param shareUrl
     * @param shareTitle
     * @param shareContent
     * @param imageUrl
     * @param previewType
     * @param channelType
     */
    public void shareWebLink(String shareUrl,  String shareTitle, String shareContent, String imageUrl, int previewType, int channelType) {
        // Without a network it answers the game's callback with 6 and 0, whatever the channel
        // type.
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(6, 0);
            return;
        }
        // Writing the static source to 4 also affects later buildShareContent calls, which produce
        // no text for that source.
        ShareConfig.shareSource = 4;//4分享链接
        ShareInfo shareData = new ShareInfo();
        shareData.setShareUrl(shareUrl);
        shareData.setAppName(shareTitle);
        shareData.setShareDescription(shareContent);
        Activity context = (Activity) Cocos2dxActivity.getContext();
        // previewType is stored as the share channel and channelType as the share type. The title
        // argument goes in as the app name.
        shareData.setShareChannel(previewType);
        shareData.setShareType(channelType);
        shareData.setShareUrl(shareUrl);
        shareData.setPreviewImageUrl(imageUrl);
        // The image URL goes both as the preview URL and in the title field.
        shareData.setShareTitle(imageUrl);

        // Only types 6 and 7 start a share; any other value returns after the static source has
        // already been changed.
        if (channelType == 6){  //分享到微信会话
            shareToWeChatSessionShare(context, shareData);

        }else if (channelType == 7){    //分享朋友圈
            shareToWeChatTimelineShare(context, shareData);
        }
    }

    /**
     * True once the game has set the sound of this share (ShareConfig.shareText).
     */
    public boolean isSoundEnabled() {
        return !TextUtils.isEmpty(ShareConfig.shareText);
    }

    /**
     * The game's text and picture go to the app of the package, through the channel that serves
     * it: WeChat's chat, or its Moments for platform 7; QQ, or Qzone for platform 11; Weibo; any
     * other app through the system share, sent to that package.
     */
    public void shareByPackage(String packageName, String text, String imagePath, int platform) {
        if (!NativeUtil.isNetworkAvailable()) {
            NativeUtil.toastTip(NativeUtil.getLanguageTextByKey("share_fb_have_no_network"));
            NativeUtil.shareCallbackOnGLThread(platform, 0);
            return;
        }
        // Any package not matched below keeps type 5 and is sent through the system share.
        int shareType = 5;
        if (com.ixvotec.share.ShareChannel.WeChat.getPackageName().equals(packageName)) {
            // Example: for the QQ package, platform 11 gives Qzone (11) and any other platform
            // gives QQ (10); for WeChat, 7 gives Moments and anything else gives chat (6).
            shareType = platform == 7 ? 7 : 6;
        } else if (com.ixvotec.share.ShareChannel.QQ.getPackageName().equals(packageName)) {
            shareType = platform == 11 ? 11 : 10;
        } else if (com.ixvotec.share.ShareChannel.SinaWeiBo.getPackageName().equals(packageName)) {
            shareType = 8;
        }
        ShareInfo shareData = new ShareInfo();
        shareData.setShareDescription(text);
        setPicture(shareData, imagePath);
        shareData.configure(shareType, ShareConfig.getShareChannel());
        // The package name is passed to shareToSystem only here, so that share goes to that app.
        if (shareType == 5) {
            shareToSystem((Activity) Cocos2dxActivity.getContext(), shareData, packageName);
        } else {
            shareByChannel((Activity) Cocos2dxActivity.getContext(), shareData);
        }
    }

    /**
     * The screenshot the game saved goes to the channel as a picture (content channel 13).
     */
    public void shareScreenshotToChannel(int shareType) {
        sharePicture(shareType, 13, null);
    }

    /**
     * The game's share picture goes to the channel (content channel 14).
     */
    public void shareImageToChannel(int shareType) {
        sharePicture(shareType, 14, null);
    }

    /**
     * The game's add-friends page with its share picture, to a WeChat chat (6) or Moments (7).
     */
    public void shareMiniToChannel(int shareType) {
        // The share type is passed both as the content channel and as the channel for the
        // add-friends URL.
        sharePicture(shareType, shareType, getAddFriendsUrl(shareType));
    }

    /**
     * A shareUrl of its own, when not null, replaces the channel's link.
     */
    private void sharePicture(int shareType, int shareChannel, String shareUrl) {
        // There is no network check here; channel shares get one through shareViaChannel, but type
        // 5 does not.
        ShareInfo shareData = new ShareInfo();
        shareData.setShareDescription(NativeUtil.getLanguageTextByKey("share_how_fast"));
        setPicture(shareData, ShareImageUtil.getShareImagePath());
        shareData.configure(shareType, shareChannel);
        if (shareUrl != null) {
            shareData.setShareUrl(shareUrl);
        }
        shareByChannel((Activity) Cocos2dxActivity.getContext(), shareData);
    }

    /**
     * The picture, made readable, goes as its path in the title field, as in the other flows, and
     * as the preview, which the QQ channels hand on.
     */
    private static void setPicture(ShareInfo shareData, String path) {
        makeFileReadable(path);
        shareData.setShareTitle(path);
        // An empty path leaves the preview unset. decodeFile returns null for a file it cannot
        // decode, so the preview can also be null.
        if (!TextUtils.isEmpty(path)) {
            shareData.setPreviewBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * Text only, with no picture or URL, configured with ShareConfig's share channel.
     */
    public void shareTextToChannel(int shareType, String text) {
        ShareInfo shareData = new ShareInfo();
        shareData.setShareDescription(text);
        shareData.configure(shareType, ShareConfig.getShareChannel());
        shareByChannel((Activity) Cocos2dxActivity.getContext(), shareData);
    }

    /**
     * The song's image comes from the game as base64 and goes to the channel as the preview.
     */
    public void shareSongImage(int shareType, String songName, String imageBase64) {
        // Base64.decode throws IllegalArgumentException on malformed input, so the share stops
        // before anything is built.
        byte[] image = Base64.decode(imageBase64, Base64.DEFAULT);
        ShareInfo shareData = new ShareInfo();
        shareData.setShareDescription(songName);
        // decodeByteArray returns null for bytes that are not an image, which leaves the preview
        // null.
        shareData.setPreviewBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        shareData.configure(shareType, ShareConfig.getShareChannel());
        shareByChannel((Activity) Cocos2dxActivity.getContext(), shareData);
    }

    /**
     * Shares the song to a WeChat chat as a link to its share page, which takes the group code and
     * where to jump from there; the image key is its preview.
     */
    public void shareMiniProgram(String songName, String imageKey, String shareText, String groupCode, int jumpType, int jumpFrom) {
        // Only the group code is percent-encoded; the uuid, jump type and jump source are added as
        // they are.
        String url = ShareConfig.shareHtmlUrl + "?uuid=" + ShareConfig.getUuid() + "&group=" + Uri.encode(groupCode)
                + "&jump_type=" + jumpType + "&jump_from=" + jumpFrom;
        // A preview type of 0 and a channel type of 6 send the link to WeChat chat, with the image
        // key as both preview URL and title; the call also sets ShareConfig.shareSource to 4.
        shareWebLink(url, songName, shareText, imageKey, 0, 6);
    }
}
