/*
 * Stand-in for the game's native library (libcocos2dcpp.so) under Robolectric: a shadow of
 * NativeUtil, registered in robolectric.properties. The native methods it does not implement do
 * nothing and return 0, false or null; it answers only what the Java side needs an answer to.
 */
package com.ixvotec.util;

import com.ixvotec.game.LanguageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeUtil.class)
public class ShadowNativeUtil {

    /** The game's text table is the one LanguageManager reads (assets/res/DB/language.csv). */
    @Implementation
    protected static String getLanguageTextByKey(String key) {
        return LanguageManager.getInstance().getString(key);
    }

    /** The game's player, as tests set it: its uuid, platform, platform id and first purchase. */
    public static String netUuid;
    public static int platformType;
    public static String faceBookId;
    public static boolean firstPurchase;
    /** The last price list handed to the game. */
    public static String priceList;
    /** Whether the game's build shares, as tests set it. */
    public static boolean supportShare;

    @Implementation
    protected static boolean isSupportShare() {
        return supportShare;
    }

    @Implementation
    protected static String getNetUUid() {
        return netUuid;
    }

    @Implementation
    protected static int getPlatformType() {
        return platformType;
    }

    @Implementation
    protected static String getFaceBookId() {
        return faceBookId;
    }

    @Implementation
    protected static boolean isFirstPurchase() {
        return firstPurchase;
    }

    @Implementation
    protected static void onGetPriceCallback(String priceJson) {
        priceList = priceJson;
    }

    @Resetter
    public static void reset() {
        netUuid = null;
        platformType = 0;
        faceBookId = null;
        firstPurchase = false;
        priceList = null;
        supportShare = false;
        score = null;
        songName = null;
        calls.clear();
    }

    /** Calls into the game that tests look at, as "name:arg,arg". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void showNotification(int id) {
        calls.add("showNotification:" + id);
    }

    @Implementation
    protected static void onNotificationRemoved(int id, long epochSeconds, String json) {
        calls.add("onNotificationRemoved:" + id);
    }

    @Implementation
    protected static void reportData(String category, String data, boolean flush) {
        calls.add("reportData:" + category + "," + data);
    }

    @Implementation
    protected static void shareCallback(int order, int result) {
        calls.add("shareCallback:" + order + "," + result);
    }

    @Implementation
    protected static void reportShareData(int adId, int platformId, int time, int firstClick, int extra) {
        calls.add("reportShareData:" + adId + "," + platformId + "," + time + "," + firstClick);
    }

    @Implementation
    protected static void getPhoneCode(String phone) {
        calls.add("getPhoneCode:" + phone);
    }

    @Implementation
    protected static void backKeyClicked() {
        calls.add("backKeyClicked");
    }

    @Implementation
    protected static void receiveFriendInviteUserId(String userId) {
        calls.add("receiveFriendInviteUserId:" + userId);
    }

    @Implementation
    protected static void doNotificationAction(int action, String data) {
        calls.add("doNotificationAction:" + action + "," + data);
    }

    @Implementation
    protected static void loginCallback(int appId, int errCode, String desc) {
        calls.add("loginCallback:" + appId + "," + errCode + "," + desc);
    }

    @Implementation
    protected static void payCallback(int result, int channelType) {
        calls.add("payCallback:" + result + "," + channelType);
    }

    @Implementation
    protected static void sendNotifyUpdate() {
        calls.add("sendNotifyUpdate");
    }

    @Implementation
    protected static void sendCheckUpdate(boolean force) {
        calls.add("sendCheckUpdate:" + force);
    }

    /** The game's last result, as tests set it. */
    public static String score;
    public static String songName;

    @Implementation
    protected static String getScore() {
        return score;
    }

    @Implementation
    protected static String getSongName() {
        return songName;
    }

    @Implementation
    protected static void notifySendRedPacketSuccess(boolean success) {
        calls.add("notifySendRedPacketSuccess:" + success);
    }

    @Implementation
    protected static void modifyEnergy(boolean add, int count) {
        calls.add("modifyEnergy:" + add + "," + count);
    }

    @Implementation
    protected static void modifyGold(boolean add, int count, String source) {
        calls.add("modifyGold:" + add + "," + count + "," + source);
    }

    @Implementation
    protected static void addDiamonds(int source, int count) {
        calls.add("addDiamonds:" + source + "," + count);
    }
}
