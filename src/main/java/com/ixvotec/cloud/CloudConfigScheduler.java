/*
 * Keeps cloud configuration fresh from the service process. A refresh pulls the configuration on a
 * background thread and arms an alarm that broadcasts a package-scoped action six hours later; the
 * receiver then pulls again and rearms, giving a rolling cycle. The singleton registers that
 * receiver and gets the AlarmManager only when it is constructed in the service process, and
 * scheduleDelayTask relies on that. Outside that process, forceExecute defers to
 * CloudConfigManager.
 */
package com.ixvotec.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.channel.PayProcessChecker;
import com.ixvotec.util.PermissionUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.report.cloud.CloudVersionReport;

public class CloudConfigScheduler {

	/**
	 * 21,600,000 ms, used both as the alarm delay and as the minimum gap between throttled pulls.
	 */
	private static final long PULL_TIME_SPAN = 6 * 60 * 60 * 1000; // delay task every 6 hours

	private static final String ACTION_DELAY_TASK = "tiles2_cloudconfig_delay_task_action";
	
	private static CloudConfigScheduler instance;
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	private DelayTaskReceiver delayTaskReceiver;
	private Context context;
	
	/**
	 * The Context from the first call is kept for the life of the process; later arguments are
	 * ignored.
	 */
	public static CloudConfigScheduler getInstance(Context context){
		if (instance == null){
			synchronized (CloudConfigScheduler.class){
				if (instance == null){
					instance = new CloudConfigScheduler(context);
				}
			}
		}
		
		return instance;
	}
	
	private CloudConfigScheduler(Context context){
		this.context = context;
		if(PayProcessChecker.isServiceProcess()){
			initAlarm();
		}
	}
	
	/**
	 * The alarm is rearmed even when the throttle makes pullConfig return early.
	 */
	public void refreshConfig(boolean skipInterval) {
		if(PayProcessChecker.isServiceProcess()){
			pullConfig(skipInterval);
			scheduleDelayTask();
		}
	}

	public void forceExecute() {
		if(PayProcessChecker.isServiceProcess()){
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					com.ijinshan.cloudconfig.init.CloudConfigInitializer.init(context);
					String cloudVersion = com.ijinshan.cloudconfig.data.CloudConfigStore.getInstance().getString(
							"local_version", "");

					// With no stored version yet, fall back to a full refresh with the throttle
					// bypassed.
					if (TextUtils.isEmpty(cloudVersion)) {
						refreshConfig(true);
					} else {
						com.ijinshan.cloudconfig.deepcloudconfig.c.a().a(cloudVersion);

						scheduleDelayTask();

						new CloudVersionReport().report(
								(byte) 4, cloudVersion);
					}
					Log.d("mys",
							"forceExecute cloud version = " + cloudVersion);
				}
			});
		}else{
			CloudConfigManager.getInstance().refresh(context);
		}
		
	}

	private void scheduleDelayTask() {
		Intent intent = new Intent();
		intent.setAction(ACTION_DELAY_TASK);
		intent.setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so the
		// cancel drops the earlier alarm and only one stays pending.
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		long triggerTime = System.currentTimeMillis() + PULL_TIME_SPAN;
		// The exact variants keep the six-hour timing on API 19 and later, where set is inexact;
		// on API 23 and later the alarm can also fire in Doze.
		if(Build.VERSION.SDK_INT>=23){
			alarmManager.setExactAndAllowWhileIdle(
					AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		}else if (android.os.Build.VERSION.SDK_INT >= 19) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime,
					pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		}
	}

	private void initAlarm() {
		if (delayTaskReceiver == null) {
			delayTaskReceiver = new DelayTaskReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_DELAY_TASK);
			context.registerReceiver(delayTaskReceiver, intentFilter);
		}

		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
	}

	public void saveAppVersion() {
		String versionCode = PermissionUtil.getAppVersion(context);
		if (!TextUtils.isEmpty(versionCode)) {
			SharedPrefs.putString("key_cloud_update_app_version",versionCode);
		}
	}

	private void pullConfig(final boolean skipInterval) {
		// A missing timestamp (-1) always lets the pull through; a pull two hours ago gives
		// 7,200,000 < 21,600,000 and returns early. The time is saved before the background work
		// runs, so a failed pull still counts.
		if (!skipInterval) {
			long lastTime = SharedPrefs.getLong(
					"last_pull_cloud_cfg_time_at_service",
					-1L);
			if (System.currentTimeMillis() - lastTime < PULL_TIME_SPAN) {
				Log.d("cfg", "service update cloud config interval is too short");
				return;
			}
			SharedPrefs.putLong(
					"last_pull_cloud_cfg_time_at_service",
					System.currentTimeMillis());
		}
		

		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				com.ijinshan.cloudconfig.init.CloudConfigInitializer.init(context);
				String version = com.ijinshan.cloudconfig.data.CloudConfigStore.getInstance().getString(
						"local_version", "none");
				// Report code 4 for forced pulls and 7 for throttled ones.
				new CloudVersionReport().report(
						skipInterval ? (byte) 4 : (byte) 7, version);
				pullCloudConfig();
			}
		});
	}

	public void pullCloudConfig() {
		String cloudVersion = com.ijinshan.cloudconfig.data.CloudConfigStore
				.getInstance().getString("local_version","");
		
		String versionCodeNow = PermissionUtil.getAppVersion(context);
		String versionCodeCache = SharedPrefs.getString("key_cloud_update_app_version");
		
		Log.d("cfg", "before cloud version = " + cloudVersion);
		// The stored version is passed to a() only when one exists and the current app version
		// differs from the one saveAppVersion stored; otherwise b() is called.
		if (!TextUtils.isEmpty(cloudVersion)
				&& !TextUtils.equals(versionCodeNow, versionCodeCache)) {
			Log.d("cfg", "pullCloudConfig with version " + cloudVersion);
			com.ijinshan.cloudconfig.deepcloudconfig.c.a().a(cloudVersion);
		} else {
			Log.d("cfg", "pullCloudConfig without version");
			com.ijinshan.cloudconfig.deepcloudconfig.c.a().b();
		}
		
	}

	class DelayTaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Pulls with the throttle on, then rearms the next alarm.
			if (intent != null && ACTION_DELAY_TASK.equals(intent.getAction())) {
				pullConfig(false);
				scheduleDelayTask();
			}
		}
	}
}
