/*
 * Builds, posts and schedules notifications whose timing and content are handled through
 * NativeUtil. Alarms set with AlarmManager start ReportService with a command and an id, and
 * handleIntent turns each command into a native call or a cancel. showNotification builds the
 * notification from title, text and JSON extra data. postNotification then reports the display to
 * native code and, from API 19, asks it for the next schedule. PendingIntent request codes are
 * hashes of strings built from the id, so the same id always rebuilds a matching intent for
 * cancelling or firing, and dismissals go to NotificationDeleteReceiver.
 */
package com.ixvotec.notification;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.DeviceInfo;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ThreadUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.cloud.CloudConfigManager;
import com.network.RequestManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * Created lazily under the class lock in getInstance; the helper keeps no state of its own.
     */
    private static NotificationHelper instance = null;

    private NotificationHelper() {
    }

    public static synchronized NotificationHelper getInstance() {
        if (null == instance) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Returns null for a negative id or when title and text are both empty, and callers then post
     * nothing. extra is parsed for cloud text id, action and text id, each 0 when absent or when
     * extra is not valid JSON. The whole extra string is also forwarded as notify_data.
     */
    private Notification buildNotification(final int notificationId, String title, String text,
                                           String extra, Bitmap icon) {
        if (notificationId < 0)
            return null;

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text))
            return null;

        int cloudTextId = 0;
        int action = 0;
        int textId = 0;

        try {
            JSONObject extraJson = new JSONObject(extra);
            cloudTextId = extraJson.optInt("notification_cloud_text_id");
            action = extraJson.optInt("notification_action");
            textId = extraJson.optInt("notification_text_id", 0);
        } catch (JSONException e) {

        }

        Context context = GameApp.appContext;
        Intent resultIntent = new Intent(context, AppActivity.class);
        resultIntent.putExtra("notify_action", action);
        resultIntent.putExtra("notification", true);
        resultIntent.putExtra("notify_data", extra);
        resultIntent.putExtra("notify_cloud_id", cloudTextId);
        resultIntent.putExtra("notify_img_style", isBigPictureEnabled(notificationId, extra) ? 2 : 1);
        resultIntent.putExtra("notify_text_id", textId);

        Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
        // The id rides on the delete intent so NotificationDeleteReceiver can report which
        // notification was dismissed.
        deleteIntent.putExtra(":notification_id", notificationId);
        int requestCode = deleteIntent.hashCode();
        PendingIntent deleteAction = PendingIntent.getBroadcast(context,
                requestCode, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: id 2000 hashes "notification_2000_action"; FLAG_CANCEL_CURRENT then replaces
        // the earlier tap intent of the same id.
        int taskId = ("notification_" + notificationId + "_action").hashCode(); //根据约定的名字来hash，不同的notification对应不同的任务，可以取消对应的任务
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                taskId,
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                .setContentText(TextUtils.isEmpty(text) ? "" : text)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setDeleteIntent(deleteAction);

        if (DeviceInfo.supportsNotificationIconColor()) {
            mBuilder.setSmallIcon(R.drawable.notification_icon)
                    .setColor(0xff2b4d62);
        } else {
            mBuilder.setSmallIcon(R.drawable.app_logo);
        }
        if (null != icon)
            mBuilder.setLargeIcon(icon);
        return mBuilder.build();
    }

    /**
     * True only for id 2000 when the data does not turn the flag off, the operator code is one of
     * the two listed and ThreadUtil.getState() is 0. Missing or unparseable data counts as enabled
     * before those checks.
     */
    private boolean isBigPictureEnabled(int notificationId, String data) {
        boolean enabledBigPicture = true;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJson = new JSONObject(data);
                enabledBigPicture = dataJson.optBoolean("enable_notification_big_picture", true);
            } catch (JSONException e) {
            }
        }

        if (notificationId == 2000 && enabledBigPicture) {
            String op = NetworkUtil.getOperatorCode(GameApp.appContext);
            if ((TextUtils.equals(op, "234") || TextUtils.equals(op, "255")) && ThreadUtil.getState() == 0)
            {
                enabledBigPicture = true;
            } else {
                enabledBigPicture = false;
            }
        } else {
            enabledBigPicture = false;
        }
        return enabledBigPicture;
    }

    /**
     * The "notification_icon" URL in extra_data decides between posting now and posting after a
     * Volley image load. When extra_data is not valid JSON, both the URL and the payload are null
     * and the notification is posted at once without an icon. If buildNotification returns null,
     * nothing is posted and no next schedule is requested either.
     */
    public void showNotification(final int notificationId, final String title, final String text, final String extra_data) {
        JSONObject json = null;
        String iconUrl = null;
        try {
            json = new JSONObject(extra_data);
            iconUrl = json.optString("notification_icon");
        } catch (JSONException e) {

        }

        if (TextUtils.isEmpty(iconUrl)) {
            Notification notification = buildNotification(notificationId, title, text, extra_data, null);
            if (null != notification) {
                postNotification(notificationId, notification, json);
            }
        } else {
            Log.d("mys", "notification " + notificationId + " icon url = " + iconUrl);
            final JSONObject payload = json;
            // Only the payload reference is captured; postNotification later adds fields to that
            // same object.
            RequestManager.getInstance().getImageLoader().get(iconUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean fromCache) {
                    // Volley first calls onResponse at once with a null bitmap and a true second
                    // argument when the image must be fetched; this test skips that call, so the
                    // post happens once, after the fetch.
                    if (imageContainer.getBitmap() != null || !fromCache) {
                        Log.d("mys", "notification " + notificationId + " icon load successfully");
                        Bitmap icon = imageContainer.getBitmap();
                        Notification notification = buildNotification(notificationId, title, text, extra_data, icon);
                        if (null != notification) {
                            postNotification(notificationId, notification, payload);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("mys", "notification " + notificationId + " icon load failed");
                    // A failed icon load still posts the notification, only without a large icon.
                    Notification notification = buildNotification(notificationId, title, text, extra_data, null);
                    if (null != notification) {
                        postNotification(notificationId, notification, payload);
                    }
                }
            });
        }
    }

    /**
     * The system post happens whether or not notifications are allowed; the native show report
     * happens only when they are.
     */
    private void postNotification(int notificationId, Notification notification, JSONObject payload) {
        if (notification != null) {
            Context context = GameApp.appContext;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(notificationId, notification);
                if (NotificationHelper.canPostNotifications(context)) {
                    String report = null;
                    try {
                        if (payload != null) {
                            // Adds notify_cloud_id and notify_img_style to payload, matching the
                            // extras buildNotification puts on the tap intent; the big-picture
                            // check reads the payload with notify_cloud_id already added.
                            payload.put("notify_cloud_id", payload.optInt("notification_cloud_text_id"));
                            payload.put("notify_img_style", isBigPictureEnabled(notificationId, payload.toString()) ? 2 : 1);
                            report = payload.toString();
                        }
                    } catch (JSONException e) {
                    }
                    NativeUtil.onNotificationShow(notificationId, report);
                } else {
                    Log.d("mys", "notification " + notificationId + " is forbidden to show by system");
                }
            }

            // From API 19 scheduleNotification sets one-shot exact alarms, so each post asks
            // native code for the next schedule; below 19 the setRepeating alarm repeats by
            // itself.
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                Log.d("mys", "Notification " + notificationId + " set next schedule");
                NativeUtil.scheduleNotification(notificationId);
            }
        }
    }

    /**
     * Sets the show alarm for id at scheduleDate, parsed as yyyy-MM-dd/HH:mm:ss in the device's
     * default zone; a bad date or an empty title or content returns with nothing set. title and
     * content only gate the call: the alarm carries just the id, and when it fires handleIntent
     * asks NativeUtil to show that id.
     */
    public void scheduleNotification(int id, String title, String content, String extra_data, String scheduleDate, int interval) {
        Log.d("mys", "android scheduleNotification " + id + " at " + scheduleDate + ", interval = " + interval);
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
            date = formatter.parse(scheduleDate);
        } catch (ParseException e) {
            return;
        }

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content))
            return;
        long when = date.getTime();

        AlarmManager mgr = (AlarmManager) GameApp.appContext.getSystemService(Context.ALARM_SERVICE);
        if (null != mgr) {
            // Cancelling first drops any alarm already set for id, and the new PendingIntent has
            // the same request code, so there is one show alarm per id.
            cancelSchedule(id);
            PendingIntent pintent = createSchedulePendingIntent(id);
            try {
                if (android.os.Build.VERSION.SDK_INT >= 23) { //Doze模式
                    mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pintent);
                } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                    mgr.setExact(AlarmManager.RTC_WAKEUP, when, pintent);
                } else {
                    // interval is in milliseconds, as setRepeating expects, and is used only on
                    // this pre-API-19 path.
                    mgr.setRepeating(AlarmManager.RTC_WAKEUP, when, interval, pintent);
                }
                Log.d("mys", "android set notification " + id + " schedule");


            } catch (Exception e) {
                Log.d("mys", "scheduleNotification exception: " + e.toString());
            }
        }
    }

    /**
     * Sets a one-shot alarm at datestr (same format and zone as scheduleNotification) that makes
     * handleIntent cancel notification id. Its request code hashes "<id>_clear", distinct from the
     * show alarm's "notification_<id>", so one id can have both alarms without either replacing
     * the other. Calling again for the same id replaces the earlier clear alarm.
     */
    public void scheduleClearAlarm(int id, String datestr) {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
            date = formatter.parse(datestr);
        } catch (ParseException e) {
            return;
        }
        Context context = GameApp.appContext;
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null != mgr) {
            final Intent intent = new Intent(context, ReportService.class);
            intent.putExtra("command_start_report", "command_clear_notification");
            intent.putExtra("notification_id", id);
            int req = (id + "_clear").hashCode();
            PendingIntent pintent = PendingIntent.getService(context, req, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Log.d("mys", "set clear schedule of notification " + id + " at " + date.toString());
            try {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), pintent);
                } else if (android.os.Build.VERSION.SDK_INT >= 19) {
                    mgr.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pintent);
                } else {
                    mgr.set(AlarmManager.RTC_WAKEUP, date.getTime(), pintent);
                }
            } catch (Exception e) {
            }
        }
    }

    public void cancelNotification(int id) {
        Context context = GameApp.appContext;
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mgr) {
            mgr.cancel(id);
        }
    }

    /**
     * AlarmManager matches PendingIntents by component and request code, not extras, so the
     * rebuilt intent cancels the alarm that scheduleNotification set for the same id.
     */
    public void cancelSchedule(int id) {
        Log.d("mys", "cancelNotificationSchedule " + id);
        AlarmManager mgr = (AlarmManager) GameApp.appContext.getSystemService(Context.ALARM_SERVICE);
        if (null != mgr) {
            PendingIntent pintent = createSchedulePendingIntent(id);
            mgr.cancel(pintent);
        }
    }

    /**
     * Tapping it opens the system installer on the APK at filePath.
     */
    public void showInstallNotification(int id, String filePath, String appName, String channel) {
        // channel is only logged.
        Log.d("mys", "install notification " + id + " for " + filePath + ", channel = " + channel);
        Context context = GameApp.appContext;
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code from "install_<id>" keeps each id's install intent apart, and
        // FLAG_UPDATE_CURRENT points a repeated id at the new file path.
        PendingIntent pintent = PendingIntent.getActivity(context, ("install_" + id).hashCode(),
                installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(appName)
                .setContentText(context.getString(R.string.install_now))
                .setSmallIcon(R.drawable.app_logo)
                .setAutoCancel(true)
                .setContentIntent(pintent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != manager) {
            manager.notify(id, notification);
        }
    }

    /**
     * Fires the show alarm of id at once: ReportService asks native code to show it, as when the
     * alarm goes off.
     */
    public void fireActivation(int id, String invitescene) {
        // invitescene is only logged; if the PendingIntent was cancelled, send throws and nothing
        // happens.
        Log.d("mys", "fireActivation " + id + ", scene = " + invitescene);
        try {
            createSchedulePendingIntent(id).send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    /**
     * Shared by scheduleNotification, cancelSchedule and fireActivation. The request code hashes
     * "notification_<id>", so id 2000 always yields the same PendingIntent, which is what lets
     * cancelSchedule find the alarm.
     */
    private PendingIntent createSchedulePendingIntent(int id) {
        Context context = GameApp.appContext;
        final Intent intent = new Intent(context, ReportService.class);
        intent.putExtra("command_start_report", "command_show_notification");
        intent.putExtra("notification_id", id);
        int req = ("notification_" + id).hashCode();
        return PendingIntent.getService(context, req, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Dispatches on the command_start_report extra; the show and clear commands come from the
     * alarms built here. A missing notification_id reads as -1, and each command except
     * command_schedule_all_notifications acts only on a positive id. Scheduling runs on
     * BackgroundExecutor with errors swallowed, clear and show run on the calling thread, and
     * unknown commands are ignored.
     */
    public void handleIntent(Intent intent) {
        String command = intent.getStringExtra("command_start_report");
        final int id = intent.getIntExtra("notification_id", -1);
        Log.d("mys", "NewNotificationManager handleIntent " + command);
        if (TextUtils.equals(command, "command_schedule_notification")) {
            if (id > 0) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NativeUtil.scheduleNotification(id);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else if (TextUtils.equals(command, "command_schedule_all_notifications")) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NativeUtil.scheduleNotifications();
                    } catch (Exception e) {
                    }
                }
            });
        } else if (TextUtils.equals(command, "command_clear_notification")) {
            if (id > 0) {
                cancelNotification(id);
            }
        } else if (TextUtils.equals(command, "command_show_notification")) {
            if (id > 0) {
                Log.d("mys", "android show notification " + id);
                NativeUtil.showNotification(id);
            }
        }
    }

    /**
     * Builds the extra data reported on dismissal for ids 2000 and 2001; any other id, or a JSON
     * error for either, returns null.
     */
    public JSONObject getCloudNotifyData(int id) {
        if (id == 2000) {
            JSONObject json = new JSONObject();
            String cloudText = CloudConfigManager.getInstance()
                    .getString(2, "section_notification_text", "cloud_tnewsongarrive_text", null);
            int cloudTextId = 0;
            boolean enableBig = false;
            Log.d("mys", "cloudText  = " + cloudText);
            try {
                if (!TextUtils.isEmpty(cloudText)) {
                    // The cloud text itself is the data for the big-picture check, so its
                    // enable_notification_big_picture flag applies along with the operator and
                    // state checks. Example: text {"id":3} gives notify_cloud_id 3, and
                    // notify_img_style 1 when those checks fail.
                    enableBig = isBigPictureEnabled(id, cloudText);
                    JSONObject cloudTextJson = new JSONObject(cloudText);
                    cloudTextId = cloudTextJson.optInt("id", 0);
                    Log.d("mys", "cloudTextId  = " + cloudTextId);
                }

                json.put("notify_cloud_id", cloudTextId);
                json.put("notify_img_style", enableBig ? 2 : 1);
                return json;
            } catch (JSONException e) {
                Log.d("mys", e.toString());
            }
        } else if (id == 2001) {
            String cloudText = CloudConfigManager.getInstance()
                    .getString(2, "section_notification_text", "cloud_timedactivity_text", null);
            JSONObject json = new JSONObject();

            try {
                if (!TextUtils.isEmpty(cloudText)) {
                    JSONObject cloudTextJson = new JSONObject(cloudText);
                    // The id parameter is reused to hold the cloud text id, 0 when the text is
                    // empty or has no id.
                    id = cloudTextJson.optInt("id", 0);
                } else {
                    id = 0;
                }

                json.put("notify_cloud_id", id);
                return json;
            } catch (JSONException e) {
            }
        }

        return null;
    }

    /**
     * Below API 19 this returns true without a check. Otherwise checkOpNoThrow and
     * OP_POST_NOTIFICATION on AppOpsManager are reached by reflection, and only MODE_ALLOWED
     * counts as allowed. Any lookup or call failure leaves the answer true, so callers treat an
     * unknown state as allowed.
     */
    public static boolean canPostNotifications(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean canPost = true;
        try {
            Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            canPost = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (NoSuchFieldException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (RuntimeException e) {
        }
        return canPost;

    }
}
