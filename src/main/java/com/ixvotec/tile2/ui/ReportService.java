/*
 * Runs in the background to send a usage report, report and refresh cloud configuration, schedule
 * notifications and apply a chosen language. onCreate arms a wake-up alarm whose PendingIntent
 * restarts this service with the start_report command. Each such command may report and then
 * re-arms the alarm, and the static lastAlarmTime, shared by scheduleAlarm and onStartCommand,
 * decides whether enough time has passed. Other commands arrive as extras on startService intents,
 * for example from AppActivity on every stop. A cloud refresh posted in onCreate can be dropped by
 * removePendingCloudUpdate before its 10 s delay ends.
 */
package com.ixvotec.tile2.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.ixvotec.channel.ChannelUtil;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.notification.NotificationHelper;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.AppInfoUtil;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.report.ReportRecord;
import com.ixvotec.util.report.cloud.CloudVersionReport;
import com.ixvotec.webview.preload.ImagePreloader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ReportService extends Service {

    /**
     * Static, so it survives the service being destroyed and recreated within the process. Every
     * scheduleAlarm call overwrites it.
     */
    private static long lastAlarmTime = 0L;

    /**
     * Created when the service object is constructed on the main thread, so delayedCloudRefresh
     * runs on the main looper.
     */
    private Handler handler = new Handler();

    private Runnable delayedCloudRefresh = new Runnable() {
        @Override
        public void run() {
            CloudConfigManager.getInstance().refresh(getApplicationContext(),false);
        }
    };

    /**
     * 6 h is 21 600 000 ms. It serves both as the re-arm delay after a report and as the minimum
     * gap between cloud-version reports.
     */
    private static final long reportInterval = TimeUnit.HOURS.toMillis(6);

    @Override
    public void onCreate() {
        super.onCreate();
        GameApp.reloadNativeLib();
        Cocos2dxHelper.initByService(this);
        Logger.debug("ReportService", "onCreate");

        // Also resets lastAlarmTime. A service created by a start_report intent therefore skips
        // doReport on that first command, since only about 0 ms have passed, and that command
        // re-arms the alarm 10 s ahead.
        scheduleAlarm(10 * 1000);

        final String languageCode = SharedPrefs.getString("key_language_selected", "zh");
        final String countryCode = SharedPrefs.getString("key_country_selected", "CN");
        // An empty stored language skips the call; the country is passed on as stored.
        if (!TextUtils.isEmpty(languageCode)) {
            AppInfoUtil.setLocale(GameApp.appContext, languageCode, countryCode);
        }

        // Dropped if a remove command arrives first or if the service is destroyed within the 10
        // s.
        handler.postDelayed(delayedCloudRefresh,10 * 1000);

        // Schedule messages
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception is swallowed without a log, leaving notifications unscheduled for
                // this start.
                try {
                    NativeUtil.scheduleNotifications();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by returning null; the service works only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // Sent by removePendingCloudUpdate: the cloud refresh still waiting is dropped.
                if (TextUtils.equals(intent.getAction(), "command_remove_pending_cloud_cfg_update_task")) {
                    handler.removeCallbacks(delayedCloudRefresh);
                }
                // The action and the command extra are read independently, so one intent could
                // carry both. The remove intent has no extra, so only the preload check below can
                // still apply to it.
                String command = intent.getStringExtra("command_start_report");
                if (TextUtils.equals(command, "start_report")) {
                    Logger.debug("ReportService", "onStartCommand");
                    long currentTime = System.currentTimeMillis();
                    Logger.debug("ReportService",
                            "current time is " + currentTime + " duration is "
                                    + String.valueOf((currentTime - lastAlarmTime)));
                    // Reports only if at least 5 s passed since the last scheduleAlarm. E.g. the
                    // first alarm fires 10 000 ms after scheduling, so 10 000 ≥ 5 000 reports.
                    boolean reported = currentTime - lastAlarmTime >= 5 * 1000;
                    if (reported) {
                        doReport();
                    }

                    // Runs on every start_report, even when the report was skipped; it throttles
                    // itself to once per reportInterval.
                    reportCloudConfigVersion();

                    // From API 19 the alarm is one-shot (setExact / setExactAndAllowWhileIdle), so
                    // each start_report re-arms it: reportInterval ahead after a report, 10 s ahead
                    // when the report was skipped, so it follows. Below 19 the repeating alarm
                    // from onCreate stays.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        scheduleAlarm(reported ? reportInterval : 10 * 1000);
                    }
                } else if (TextUtils.equals(command, "command_start_set_lan")) {
                    // Applied at once and saved, so the next onCreate here and initGame in
                    // AppActivity read the same language and country.
                    final String languageCode = intent.getStringExtra("languageCode");
                    final String countryCode = intent.getStringExtra("countryCode");
                    AppInfoUtil.setLocale(GameApp.appContext, languageCode, countryCode);
                    SharedPrefs.putString("key_language_selected", languageCode);
                    SharedPrefs.putString("key_country_selected", countryCode);
                } else if(TextUtils.equals(command, "command_schedule_notification") ||
                        TextUtils.equals(command, "command_schedule_all_notifications") ||
                        TextUtils.equals(command, "command_show_notification") ||
                        TextUtils.equals(command, "command_clear_notification")) {
                    // AppActivity sends command_schedule_all_notifications on each onStop.
                    NotificationHelper.getInstance().handleIntent(intent);
                } else if (TextUtils.equals(command, "command_notify_public")) {
                    Logger.info("ymym","ymym  resetPublicData 11111");
                    NativeUtil.resetPublicData();
                    Logger.info("ymym","ymym  resetPublicData 222222");

                }

                // Checked for every non-null intent, whatever its command.
                if (intent.getBooleanExtra("command_preload_image", false)) {
                    ImagePreloader.getInstance().preload();
                }
            } else {
                Logger.debug("ReportService", "onStartCommand receive intent is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void doReport() {
        // Any failure while building or sending the record is caught and logged, so it never
        // reaches onStartCommand.
        try {
            ReportRecord content = new ReportRecord();
            content.setNetType((byte) NetworkUtil.getNetworkType(this));
            // Reading the flag also clears the first-play mark, so only the first report ever
            // built carries 1.
            content.setFirstPlayFlag(getFirstPlayFlag());
            content.setScreenSize(getScreenSize());
            // Seconds since the epoch, truncated from milliseconds.
            content.setTimestamp((int)(System.currentTimeMillis() / 1000));
            content.setDateTime(getCurrentTime());
            content.setInstallTime(NativeUtil.getInstallTime());
            content.setReportType((byte) 0);                                
            content.setTotalMemory(getTotalMemory());
            content.setFlag((short) 0);
            content.setExtra("0");
            content.setChannelId(ChannelUtil.getChannelId(getApplicationContext()));

            String data = content.build();
            NativeUtil.reportData(content.getTableName(), data, true);
            Logger.debug("ReportService", "KinfocTest" + " doReport tableName:"
                    + content.getTableName() + " data:" + data);
        } catch (Exception e) {
            Log.e("ReportService", "doReport exception:" + e.toString());
        }
    }

    /**
     * Takes the first line of /proc/meminfo, which normally looks like MemTotal: 3842100 kB. The
     * second field, in kB, times 1024 gives 3 934 310 400 bytes, which Formatter turns into a
     * readable size. A non-numeric field returns the raw line, and an IOException leaves the total
     * at 0. A null line throws out to the catch in doReport.
     */
    private String getTotalMemory() {
        String firstLine = "";
        long totalMemory = 0;
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8 * 1024);
            firstLine = reader.readLine();

            String[] fields = firstLine.split("\\s+");
            for (String field : fields) {
                Log.i(firstLine, field + "\t");
            }

            totalMemory = Integer.parseInt(fields[1]) * 1024L;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return firstLine;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return Formatter.formatFileSize(getBaseContext(), totalMemory);
    }

    private String getCurrentTime() {
        // Uses the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    private String getScreenSize() {
        // Stored by AppActivity.saveScreenSize; null if no activity has saved it yet.
        return SharedPrefs.getString("key_screen_display_size",null);
    }

    private byte getFirstPlayFlag() {
        boolean firstPlay = SharedPrefs.getBoolean("key_first_play", true);
        byte flag = 1;
        if (!firstPlay) {
            flag = 2;
        }
        if (firstPlay) {
            SharedPrefs.putBoolean("key_first_play", false);
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a pending refresh from firing after the service is gone.
        handler.removeCallbacks(delayedCloudRefresh);
    }

    /**
     * The same intent and request code always yield the same PendingIntent, so cancel removes any
     * earlier alarm and only one stays pending. lastAlarmTime is stamped before the alarm is
     * armed, and onStartCommand uses it for its 5 s check. Any error from the alarm service is
     * swallowed, which leaves no alarm set.
     */
    private void scheduleAlarm(long delayMs) {
        lastAlarmTime = System.currentTimeMillis();
        Log.d("CF", "ALARM_SERVICE_START_TIME = " + lastAlarmTime);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(getApplicationContext(), ReportService.class);
        i.putExtra("command_start_report", "start_report");
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1001,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // From API 23, this exact alarm may also fire while the device is idle.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pi);
            } else if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pi);
            } else {
                // Below API 19, first fire after delayMs (10 s from onCreate), then every 6 h.
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
                        AlarmManager.INTERVAL_HOUR * 6, pi);
            }
        } catch (Throwable t) {

        }
    }

    private void reportCloudConfigVersion() {
        long lastReport = SharedPrefs.getLong("last_report_cloud_config_ver_time", -1);
        long current = System.currentTimeMillis();
        // The default of -1 makes the first call report. For example, a last report 5 h ago gives
        // 18 000 000 ms, which is below 21 600 000, so the method returns.
        if (current - lastReport < reportInterval) {
            return;
        }
        com.ijinshan.cloudconfig.init.CloudConfigInitializer.init(getApplicationContext());
        String version = com.ijinshan.cloudconfig.data.CloudConfigStore.getInstance().getString("local_version", "none");
        new CloudVersionReport().report((byte) 6, version);
        // Stored only after the report call returns, so if it throws, the time stays unchanged and
        // the next start_report tries again.
        SharedPrefs.putLong("last_report_cloud_config_ver_time", current);
    }

    /**
     * If the service is not running, startService creates it first, and onCreate posts a fresh
     * refresh. This command's onStartCommand, which runs after onCreate, then removes that refresh
     * at once.
     */
    public static void removePendingCloudUpdate(Context context) {
        Intent intent = new Intent(context, ReportService.class);
        intent.setAction("command_remove_pending_cloud_cfg_update_task");
        context.startService(intent);
    }
}
