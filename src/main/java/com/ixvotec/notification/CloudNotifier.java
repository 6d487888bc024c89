/*
 * Shows one cloud-configured notification at a time, driven by the "section_notification" JSON
 * from CloudConfigManager. checkAndShow first cancels an earlier notification whose linked message
 * can no longer be shown. It then skips the config if its version was already shown, if the
 * current time is outside its window, or if its action-specific checks fail; otherwise it posts
 * the notification, after loading an optional large icon through Volley. showNotification stores
 * the shown version and the notification-to-message link in SharedPrefs, and the next checkAndShow
 * reads both. Every notification here uses the id baseId, so a newer one replaces the older.
 */
package com.ixvotec.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.report.table.NotifyReportTable;
import com.ixvotec.cloud.CloudConfigManager;
import com.network.RequestManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNotifier {
    private static int idCounter = 5000;
    /**
     * idCounter is pre-incremented once during class initialisation, so baseId is 5001; it is the
     * only notification id this class posts under.
     */
    public static final int baseId = ++idCounter;

    public static void checkAndShow(Context context) {
        if (context == null) return;
        // Runs before the config is read, so a stale notification is cleared even when nothing new
        // is shown.
        resetStaleMessageRelate(context);

        String version;
        // An empty or missing section ends the call with nothing shown; any JSON or runtime error
        // below is swallowed by the catch at the end of the method.
        String cfg = CloudConfigManager.getInstance().getData(2, "section_notification");
        if (!TextUtils.isEmpty(cfg)) {
            try {
                JSONObject jsonObject = new JSONObject(cfg);
                String title;
                String des;
                version = "";
                if (jsonObject.has("version") && !jsonObject.isNull("version")) {
                    version = jsonObject.getString("version");
                }
                String sp_key_version = "key_notification_show_version";
                // A config whose version equals the stored one is skipped, so each version posts
                // at most once. A config without a version gives "", which matches the default, so
                // it is skipped until some versioned config has been shown.
                String show_version = SharedPrefs.getString(sp_key_version, "");


                if (!version.equals(show_version) && isInTimeWindow(jsonObject)) {
                    title = "";
                    des = "";
                    String data = "";
                    if (jsonObject.has("notify_data") && !jsonObject.isNull("notify_data")) {
                        data = jsonObject.getString("notify_data");
                    }
                    int action = 0;
                    if (jsonObject.has("notify_action") && !jsonObject.isNull("notify_action")) {
                        // optInt yields 0 for a value that is not a number, and action 0 passes
                        // both checks below.
                        action = jsonObject.optInt("notify_action");
                    }

                    if (!isMusicUnlocked(action, data) || !canShowMessage(action, data, version)) {  //根据Action和data判断需要弹的消息是否满足条件
                        return;
                    }

                    if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                        title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("des") && !jsonObject.isNull("des")) {
                        des = jsonObject.getString("des");
                    }

                    // The image listener runs later, so the values it needs are copied into
                    // finals; context and iconUrl are never reassigned and can be captured as they
                    // are.
                    final int capturedAction = action;
                    final String capturedData = data;
                    final String capturedTitle = title;
                    final String capturedText = des;
                    final String capturedVersion = version;

                    String iconUrl = jsonObject.optString("notify_icon_url", "");
                    if (TextUtils.isEmpty(iconUrl)) {
                        showNotification(context, action, data, title, des, version, null);
                    } else {
                        // The image request is started on the main thread through GameApp, and
                        // checkAndShow returns before the icon arrives; the notification is then
                        // posted from the listener.
                        GameApp.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                RequestManager.getInstance().getImageLoader().get(iconUrl, new ImageLoader.ImageListener() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean fromCache) {
                                        // Volley first calls onResponse at once with a null bitmap
                                        // and a true second argument when the image must be
                                        // fetched; this test skips that call, so the notification
                                        // is posted once, after the fetch.
                                        if (imageContainer.getBitmap() != null || !fromCache) {
                                            Log.d("Notification", "notification  icon load successfully");
                                            Bitmap icon = imageContainer.getBitmap();
                                            showNotification(context, capturedAction, capturedData, capturedTitle, capturedText, capturedVersion, icon);
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.d("Notification", "notification  icon load failed");
                                        // A failed load still posts the notification, only without
                                        // a large icon.
                                        showNotification(context, capturedAction, capturedData, capturedTitle, capturedText, capturedVersion, null);
                                    }
                                });
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gates action 7 on the "music_mid" in data: mid 0 passes, and a positive mid passes only if
     * NativeUtil reports it unlocked. A missing key, a negative mid, empty data or bad JSON fail,
     * while every other action passes. Example: data {"music_mid":5} passes only when
     * isUnlockMusicByMid(5) is true.
     */
    private static boolean isMusicUnlocked(int action, String data) {
        if (action == 7) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("music_mid")) {
                        int mid = json.optInt("music_mid", -1);
                        if (mid == 0)
                            return true;
                        else if (mid > 0) {
                            if (NativeUtil.isUnlockMusicByMid(mid))
                                return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Gates action 1 on a "msg_id" in data that NativeUtil still allows showing; empty data, a
     * missing or null msg_id, or bad JSON reject it. Every other action passes.
     */
    private static boolean canShowMessage(int action, String data, String version) {
        if (action == 1) {
            if (TextUtils.isEmpty(data))
                return false;

            try {
                JSONObject json = new JSONObject(data);
                if (json.has("msg_id") && !json.isNull("msg_id")) {
                    // optLong turns a non-numeric msg_id into 0, which is then checked as "0".
                    long msg_id = json.optLong("msg_id");
                    if (!NativeUtil.canShowMsgById(String.valueOf(msg_id)))
                        return false;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * True when now lies within starttime and endtime, both strings in the form
     * yyyy-MM-dd/HH:mm:ss. A bound that is absent, null or unparseable stays 0 and is ignored.
     */
    private static boolean isInTimeWindow(JSONObject jsonObject) {
        long current;
        long starttime = 0;
        long endtime = 0;

        boolean utc = false;
        if (jsonObject.has("utc") && !jsonObject.isNull("utc")) {
            try {
                utc = jsonObject.getBoolean("utc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With "utc" true the bounds are parsed as UTC, otherwise in the device's default zone.
        // current is the same epoch time in both branches, so only the reading of the bounds
        // changes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
        if (utc) {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            current = System.currentTimeMillis();
        } else {
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTimeInMillis(System.currentTimeMillis());
            current = tempCal.getTimeInMillis();
        }

        if (jsonObject.has("starttime") && !jsonObject.isNull("starttime")) {
            try {
                String beginTime = jsonObject.getString("starttime");
                starttime = formatter.parse(beginTime).getTime();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("endtime") && !jsonObject.isNull("endtime")) {
            try {
                String endTimeString = jsonObject.getString("endtime");
                endtime = formatter.parse(endTimeString).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inclusive at both ends. Example: with only endtime set, starttime is 0 and the first
        // clause is true, so the result rests on current <= endtime alone.
        return (starttime <= 0 || current >= starttime) && (endtime <= 0 || current <= endtime);
    }

    /**
     * Reads the "nid_msgid" link written by saveMessageRelate; "5001_42" gives nid 5001 and
     * message 42. If NativeUtil no longer allows message 42, notification 5001 is cancelled and
     * the link cleared. A link without "_" or with non-numeric parts throws, is ignored and stays
     * stored.
     */
    private static void resetStaleMessageRelate(Context context) {
        String msg_relate = SharedPrefs.getString("notification_message_relate");
        if (!TextUtils.isEmpty(msg_relate)) {
            try {
                String[] pairs = msg_relate.split("_");
                int nid = Integer.parseInt(pairs[0]);
                long id = Long.parseLong(pairs[1]);
                if (!NativeUtil.canShowMsgById(Long.toString(id))) { //如果上次弹出的消息已经无效
                    cancelNotification(context, nid);
                    SharedPrefs.putString("notification_message_relate", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only action 1 with a msg_id writes a link; other actions leave any stored link unchanged.
     */
    private static void saveMessageRelate(int id, int action, String data) {
        if (action == 1) { //保存notification和消息的对应关系
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.has("msg_id") && !json.isNull("msg_id")) {
                        long msg_id = json.optLong("msg_id");
                        String msg_relate = id + "_" + msg_id;
                        SharedPrefs.putString("notification_message_relate", msg_relate);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void showNotification(Context context, int action, String data, String title, String des, String version, Bitmap img) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, AppActivity.class);
        // Action 0 and empty data are left out, so those extras are absent from the intent rather
        // than set to 0 or "".
        if (action != 0) {
            intent.putExtra("notify_action", action);
        }

        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("notify_data", data);
        }

        intent.putExtra("notification", true);
        intent.putExtra("notification_version", TextUtils.isEmpty(version) ? "" : version);
        // The request code is fixed at 1 and FLAG_CANCEL_CURRENT is set, so each call cancels the
        // previous PendingIntent and a tap carries only the newest extras.
        pendingIntent = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                .setContentText(TextUtils.isEmpty(des) ? "" : des)
                .setSmallIcon(R.drawable.app_logo);

        if (img != null) {
            mBuilder.setLargeIcon(img);
        }

        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = pendingIntent;

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(baseId, notification);
        String sp_key_version = "key_notification_show_version";
        // Marks this version as shown for the version check in checkAndShow.
        SharedPrefs.putString(sp_key_version, TextUtils.isEmpty(version) ? "" : version);
        saveMessageRelate(baseId, action, data);
        int versionNumber = 0;
        try {
            // A non-numeric version leaves versionNumber at 0: "12" reports 12, "v2" reports 0.
            versionNumber = Integer.parseInt(version);
        } catch (NumberFormatException e) {
        }
        // The notify call above happens either way; the stat is reported only when the system lets
        // the app post notifications.
        if(NotificationHelper.canPostNotifications(context)) {
            reportNotificationStat(action, versionNumber);
        }
    }

    /**
     * Actions 1 to 10 map to type action + 2 (0x03 to 0x0c), so action 7 gives 0x09; any other
     * action reports type 0.
     */
    private static void reportNotificationStat(int action, int versionNumber) {
        byte type = 0x00;
        switch (action) {
            case 1:
                type = 0x03;
                break;
            case 2:
                type = 0x04;
                break;
            case 3:
                type = 0x05;
                break;
            case 4:
                type = 0x06;
                break;
            case 5:
                type = 0x07;
                break;
            case 6:
                type = 0x08;
                break;
            case 7:
                type = 0x09;
                break;
            case 8:
                type = 0x0a;
                break;
            case 9:
                type = 0x0b;
                break;
            case 10:
                type = 0x0c;
                break;
            default:
                break;
        }
        new NotifyReportTable().report((byte) 2, type, (byte) 0x01, versionNumber, 1);
    }


    public static void cancelNotification(Context context, int id) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(id);
    }
}
