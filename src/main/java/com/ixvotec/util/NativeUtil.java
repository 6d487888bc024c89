/*
 * Declares the entry points into the game's native code, in groups for identity and pay, text and
 * share, login, and notifications. A few methods here have Java bodies. Calling any native method
 * before its library is loaded throws UnsatisfiedLinkError. The helpers whose names end in
 * OnGLThread wrap one native call in a Runnable and hand it to Cocos2dxHelper.runOnGLThread, so a
 * caller on any thread reaches native code on the game's thread. Every member is static, and the
 * class holds no state.
 */
package com.ixvotec.util;

import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Calls from Java into the game's C++ code (libcocos2dcpp.so). The native methods are bound by
 * JNI when the library is loaded; the methods with a body do their Java-side work here.
 */
public class NativeUtil {

    // identity and pay
    public static native String getChannel();

    public static native String getVersionCode();

    public static native String getNetUUid();

    public static native int getPlatformType();

    public static native String getFaceBookId();

    public static native boolean isFirstPurchase();

    public static native void onGetPriceCallback(String priceJson);

    public static native void getPriceCallback(String productId);

    public static native void payCallback(int result, int channelType);

    public static native void sendOrderInfo(String productId, String orderInfo, int channelType);

    public static native String getInnerUUID();

    public static native String getPlayerInfo();

    public static native int getDiamond(boolean refresh);

    public static native long getInstallTime();

    // text and share
    public static native String getLanguageTextByKey(String key);

    public static native String getScore();

    public static native String getSongName();

    public static native String getAlbumPersonalText();

    public static native float getRankPercent();

    public static native int getTadId();

    public static native int getLoginPlatform();

    /**
     * Asks NetworkUtil using the current Cocos2dx context, so the native side can query
     * connectivity without passing a context of its own.
     */
    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(Cocos2dxActivity.getContext());
    }

    public static native boolean isSupportScreenShotShare();

    public static native boolean isSupportShare();

    public static native boolean isSupportWexinShare();

    public static native boolean isWeiboInstalled();

    /**
     * Queues the toast through runOnGLThread rather than showing it on the calling thread. The
     * text is final so the anonymous Runnable can capture it.
     */
    public static void toastTip(final String text) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Cocos2dxActivity.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Defers the native shareCallback to the game's thread and passes both ints through in the
     * same order.
     */
    public static void shareCallbackOnGLThread(final int order, final int result) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                shareCallback(order, result);
            }
        });
    }

    /**
     * Called directly, this native method runs on the caller's thread; shareCallbackOnGLThread is
     * the wrapper that moves the call to the game's thread.
     */
    public static native void shareCallback(int resultCode, int type);

    public static native void reportShareData(int adId, int platformId, int time, int firstClick, int extra);

    public static native void reportTabshowOfShare(int tab, int id, int action);

    public static native void ShareSuccessAddDiamondByChallengeMusic();

    public static native void onShareH5ViewClosed();

    public static native void notifySendRedPacketSuccess(boolean success);

    public static native void receiveFriendInviteUserId(String userId);

    /**
     * Moves the invited user's id onto the game's thread before the native
     * receiveFriendInviteUserId sees it.
     */
    public static void receiveFriendInviteUserIdOnGLThread(final String userId) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                receiveFriendInviteUserId(userId);
            }
        });
    }

    public static native void resetPublicData();

    // login
    public static native boolean getTencentSlientTokenVaild(int platform);

    public static native boolean getTencentNotSlientTokenVaild(int platform);

    public static native void refreshTencentSlientToken(int platform);

    public static native void showTencentLoginNoticeDialog(int platform);

    public static native void loginCallback(int appId, int errCode, String desc);

    public static native void reqMeInfoCallback(int platform, String info, boolean forever);

    public static native void reqMeFriendsCallback(int platform, String friends);

    public static native void reqInvitableFriendsCallback(int platform, String friends);

    public static native void checkDiffAccount();

    public static native void setLoginSelectAccount(boolean select);

    public static native void getPhoneCode(String phone);

    public static native void mobileLogin(String phone, String code);

    public static native void mobileLoginDialogClose();

    // notifications and the rest
    public static native boolean canShowMsgById(String msgId);

    public static native boolean isUnlockMusicByMid(int musicId);

    public static native void onNotificationShow(int id, String json);

    public static native void onNotificationRemoved(int id, long epochSeconds, String json);

    public static native void scheduleNotification(int id);

    public static native void scheduleNotifications();

    public static native void showNotification(int id);

    public static native void doNotificationAction(int action, String data);

    public static native void sendNotifyUpdate();

    public static native void sendCheckUpdate(boolean force);

    public static native void setNotifyUpdateFlag();

    /**
     * Runs the native notifyAttentionWechatPublicSuccess on the game's thread; it takes no
     * arguments.
     */
    public static void notifyAttentionWechatPulicOnGLThread() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                notifyAttentionWechatPublicSuccess();
            }
        });
    }

    public static native void notifyAttentionWechatPublicSuccess();

    public static native void cloudUpdateNotify();

    public static native void reportData(String category, String data, boolean flush);

    public static native void reportTask();

    public static native void refreshSDKMessage();

    public static native void androidLoadedEnd();

    public static native void notifyNetWorkChange(int networkType);

    /**
     * Forwards the back key to native backKeyClicked on the calling thread, with no move to the
     * game's thread.
     */
    public static void onBackKeyClicked() {
        backKeyClicked();
    }

    public static native void backKeyClicked();

    /**
     * Queues the native sendEmailCallback, carrying its result code, onto the game's thread.
     */
    public static void sendEmailCallbackOnGLThread(final int result) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                sendEmailCallback(result);
            }
        });
    }

    public static native void sendEmailCallback(int result);

    public static native void addDiamonds(int source, int count);

    public static native void modifyEnergy(boolean add, int count);

    public static native void modifyGold(boolean add, int count, String source);

    public static native void notifyWiredHeadState(boolean plugged);

    public static native void onUploadDebugInfoRes(int result);

    public static native void doPostFeedbackInfo(String info);

    public static native void pushUnlockMusicNotify(int songId, int moneyNum, int moneyType, boolean unlocked);
}
