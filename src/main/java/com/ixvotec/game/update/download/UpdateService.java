/*
 * Runs the update download as an Android service. Each start command reads optional extras, then
 * checkUpdate either fetches update info through UpdateChecker or reuses the info it was given,
 * and startDownloadIfAllowed downloads only on Wi-Fi. download writes the APK to a path from
 * ApkFileUtils and stores the first reported total size in UpdatePrefs. On success it checks size,
 * MD5 and validity before installing or posting a notification. The shared downloading flag keeps
 * a second download from starting. A control broadcast and a network receiver can cancel or
 * restart the download, and bound clients reach the service through DownloadBinder and attach a
 * ProgressListener.
 */
package com.ixvotec.game.update.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.game.update.Downloader;
import com.ixvotec.game.update.R;
import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.game.update.alarm.AlarmScheduler;
import com.ixvotec.game.update.alarm.UpdateNetReceiver;
import com.ixvotec.game.update.bean.UpdateInfo;
import com.ixvotec.game.update.http.DownloadCallback;
import com.ixvotec.game.update.http.DownloadHandler;
import com.ixvotec.game.update.report.StatsReporter;
import com.ixvotec.game.update.util.ApkFileUtils;
import com.ixvotec.game.update.util.AppUtils;
import com.ixvotec.game.update.util.FileMd5;
import com.ixvotec.game.update.util.UpdateLogger;
import com.ixvotec.game.update.util.UpdatePrefs;

import java.io.File;
import java.util.List;

public class UpdateService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		UpdateLogger.log("onCreate");
		AlarmScheduler.schedule(this);
		// The service creates and registers both receivers here, once per instance, and onDestroy
		// unregisters them.
		registerReceivers();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		UpdateLogger.log("onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// is_background defaults to true when the key is missing, and is_initiative to
				// false; a start without extras keeps the values from the previous command.
				isBackground = bundle.getBoolean("is_background", true);
				isInitiative = bundle.getBoolean("is_initiative");
				// This may be null, and checkUpdate then asks UpdateChecker for the info.
				updateInfo = (UpdateInfo) bundle.getSerializable("tag_update_info");
			}
		}

		UpdateLogger.log("onStartCommand--" + isBackground + "---" + isInitiative);
		checkUpdate();
		// The superclass start mode is returned unchanged, so no custom restart policy is chosen
		// here.
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, but every binder returns this same service instance.
		return new DownloadBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UpdateLogger.log("service onDestroy");
		if (controlReceiver != null) {
			unregisterReceiver(controlReceiver);
		}
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
	}

	/**
	 * The tag is used together with id 101, so a later update notification replaces the earlier
	 * one instead of stacking.
	 */
	private static final String NOTIFICATION_TAG = "uploadLoadSuccess";


	private boolean isInitiative; //是否是手动更新
	/**
	 * This defaults to true, so a start that carries no extras behaves like a background check.
	 */
	private boolean isBackground = true;
	private UpdateInfo updateInfo;
	/**
	 * download() sets this, and onSuccess, onFailure, stopDownload and cancelDownload clear it;
	 * checkUpdate and the restart broadcast do nothing while it is true.
	 */
	private boolean downloading;
	/**
	 * A bound dialog sets this. stopDownload clears it, but cancelDownload leaves it in place.
	 */
	private ProgressListener progressListener;
	/**
	 * Handle from Downloader used to stop the transfer in progress; it is null when no download is
	 * active.
	 */
	private DownloadHandler downloadHandler;
	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			UpdateLogger.log("onReceive");
			// A missing extra gives -1, which matches neither action, so the broadcast is ignored.
			int receiveAction = intent.getIntExtra("receive_action", -1);
			if (receiveAction == 10002) { //停止下载
				cancelDownload();
			} else if (receiveAction == 10001 && !downloading) {//重新下载
				// The restart runs in background mode, so a finished file is announced by a
				// notification rather than installed directly.
				isBackground = true;
				download(updateInfo, false);
			}
		}
	};
	private UpdateNetReceiver netReceiver;

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		if (!downloading) {
			if (updateInfo == null) {
				UpdateChecker.check(UpdateService.this, isBackground, isInitiative, null, new UpdateChecker.UpdateCheckCallback() {
					@Override
					public void onResult(UpdateInfo info) {
						updateInfo = info;
						// info may be null, for example when there is no update, and the null
						// check in download() then ends the chain.
						startDownloadIfAllowed();
					}
				});
			} else {
				startDownloadIfAllowed();
			}
		}
	}

	private void startDownloadIfAllowed() {
		// Nothing happens without Wi-Fi; the onNetConnected callback later calls checkUpdate
		// again.
		if (AppUtils.isWifiConnected(UpdateService.this)) {
			if (isBackground && isAppOnTop()) {//后台模式不在activity中下载
				UpdateLogger.log("isBackground -- isAppTop---");
			} else {
				// Foreground starts pass true, so a verified APK is installed at once; background
				// starts only notify.
				if (isBackground) {
					download(updateInfo, false);
				} else {
					download(updateInfo, true);
				}
			}

		}
	}

	public void download(UpdateInfo info, final boolean showProgressForce) {
		UpdateLogger.log("download---" + showProgressForce);
		updateInfo = info;
		if (updateInfo == null || TextUtils.isEmpty(updateInfo.downloadUrl)) {
			return;
		}
		// Only a strictly newer version downloads; an equal version code returns as well.
		if (updateInfo.versionCode <= AppUtils.getVersionCode(UpdateService.this)) {
			UpdateLogger.log("newVerCode < local version");
			return; //服务器versioncode<本地versioncode
		}
		if (UpdateChecker.isApkDownloaded(UpdateService.this, updateInfo)) {
			UpdateLogger.log("local has apk");
			return;//本地已有apk
		}

		String apkPath = ApkFileUtils.getApkPath(UpdateService.this, updateInfo, true);
		UpdateLogger.log("apkPath---" + apkPath);
		// An empty path is the only failure the user sees here, and only when progress is forced.
		if (TextUtils.isEmpty(apkPath)) {
			if (showProgressForce) {
				Toast.makeText(this, getString(R.string.error_no_sd), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		Downloader downloader = new Downloader();
		// The flag is set before the transfer starts, so a broadcast or network event that arrives
		// meanwhile cannot begin a second download.
		downloading = true;
		downloadHandler = downloader.download(updateInfo.downloadUrl, apkPath, true, new DownloadCallback<File>() {

			// notified makes sure the total size is captured and stored only once, on the first
			// progress event.
			boolean notified = false;
			long totalSize = 0;

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long totalSize, long currentSize) {
				super.onLoading(totalSize, currentSize);
				// Multiplying in long before dividing keeps whole-percent precision without int
				// overflow, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25. The value is only
				// logged.
				int progress = (int) ((currentSize * 100) / totalSize);
				if (progressListener != null) {
					progressListener.onProgress(totalSize, currentSize);
				}
				if (!notified) {
					notified = true;
					this.totalSize = totalSize;
					UpdatePrefs pref = UpdatePrefs.getInstance(UpdateService.this);
					if (pref != null && updateInfo != null) {
						// The size is stored as a string; the dialog's checkLocalApk compares it
						// with the length of a partial file.
						pref.putString(updateInfo.prefKey + ":FILE_COUNT", "" + totalSize);
					}
				}
				UpdateLogger.log("background service...progress...."+progress);
			}

			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				UpdateLogger.log("onSuccess download");
				// The flag is cleared first, so a later restart works even when the checks below
				// return early.
				downloading = false;
				if (updateInfo == null) {
					return;
				}
				if (file != null && file.exists()) {
					// A file longer than the first reported size is deleted without a listener
					// callback; a totalSize of 0 (no progress event) skips this check.
					if (totalSize != 0 && file.length() > totalSize) {//乱码文件
						ApkFileUtils.deleteApk(UpdateService.this);
						return;
					}
					String fileMd5 = FileMd5.getMd5(file);
					// TextUtils.equals compares null-safely, so the file passes only when its MD5
					// matches updateInfo.md5 exactly.
					if (TextUtils.equals(updateInfo.md5, fileMd5)) {
						if (ApkFileUtils.isApkValid(UpdateService.this, updateInfo)) {
							if (showProgressForce) {
								//直接安装
								String apkPath = ApkFileUtils.getApkPath(UpdateService.this, updateInfo, false);
								AppUtils.installApk(UpdateService.this, apkPath);
								if (progressListener != null) {
									progressListener.onComplete();
								}
							} else {
								//展示通知直接安装
								if (updateInfo.showNotification) {
									showUpdateNotification();
								}
							}
						} else {
							ApkFileUtils.deleteApk(UpdateService.this);
							if (progressListener != null) {
								progressListener.onError();
							}
						}
					} else {
						UpdateLogger.log("md5 not equal" + file.delete());
						if (progressListener != null) {
							progressListener.onError();
						}
					}
				}

				// With updateInfo set, the report is sent after every success callback, whatever
				// branch ran above. An exception from reporting is logged and not rethrown.
				try {
					if (updateInfo != null) {
						StatsReporter.report(UpdateService.this, 1, isInitiative ? 3 : 1, updateInfo.versionCode, updateInfo.forceUpdate ? 1 : 2, 4);
					}
				} catch (Exception e) {
					UpdateLogger.logError(e);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Clearing the flag lets the next network-connected event or restart broadcast try
				// again.
				downloading = false;
				if (progressListener != null) {
					progressListener.onError();
				}
				UpdateLogger.log("download onFailure---" + t.getMessage() + "errorNo---" + errorNo + "----" + strMsg);
			}
		});
	}


	/**
	 * Called by the dialog on destroy. Unlike cancelDownload, it resets downloading and drops the
	 * listener even with no handler, so a destroyed activity gets no more callbacks.
	 */
	public void stopDownload() {
		if (downloadHandler != null) {
			downloadHandler.stop();
			UpdateLogger.log("downHandler stop");
		}
		downloading = false;
		progressListener = null;
		downloadHandler = null;
	}

	/**
	 * 停止当前下载
	 */
	public void cancelDownload() {
		// The listener stays attached, and downloading is cleared only when a handler existed.
		if (downloadHandler != null) {
			downloadHandler.stop();
			downloading = false;
			downloadHandler = null;
			UpdateLogger.log("downHandler stop");
		}
	}

	public static void start(Context context, Bundle extras) {
		Intent intent = new Intent(context.getApplicationContext(), UpdateService.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startService(intent);
	}

	public static void bind(Activity activity, ServiceConnection serviceConnection) {
		// BIND_AUTO_CREATE creates the service if needed, which runs onCreate and so registers the
		// receivers without any start command.
		activity.bindService(new Intent(activity, UpdateService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	public class DownloadBinder extends Binder {
		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	/**
	 * 判断app是否在top栈。
	 */
	private boolean isAppOnTop() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1); //此进程活动任务
		// The result is true only when the front task exists and its top activity belongs to this
		// package.
		return appTask.size() > 0 && TextUtils.equals(getPackageName(), appTask.get(0).topActivity.getPackageName());

	}

	/**
	 * 下载成功提醒更新
	 */
	private void showUpdateNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getPackageName(), "com.ixvotec.tile2.ui.AppActivity"));
		intent.putExtra("notification_update", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1005, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.tickerText = getString(R.string.app_name);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.update_logo;
		notification.when = System.currentTimeMillis();
		notification.contentIntent = pendingIntent;
		// Both title and content must be non-empty, otherwise the method returns without notifying
		// or reporting.
		if (TextUtils.isEmpty(updateInfo.notificationTitle) || TextUtils.isEmpty(updateInfo.notificationContent)) {
			return;
		}
		notification = new Notification.Builder(UpdateService.this).setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when).setAutoCancel(true)
				.setContentIntent(pendingIntent).setContentTitle(Html.fromHtml(updateInfo.notificationTitle)).setContentText(Html.fromHtml(updateInfo.notificationContent)).build();
		nm.notify(NOTIFICATION_TAG, 101, notification);
		// The event report runs on BackgroundExecutor, off the calling thread.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				StatsReporter.reportEvent(AppUtils.getReportSource(UpdateService.this), 2, 0, 0, updateInfo.versionCode, 0, 50);
			}
		});
	}

	private void registerReceivers() {
		// Broadcasts with the "control_service" action reach controlReceiver.
		IntentFilter intentFilter = new IntentFilter("control_service");
		registerReceiver(controlReceiver, intentFilter);
		netReceiver = new UpdateNetReceiver(this);
		netReceiver.setListener(new UpdateNetReceiver.NetStateListener() {
			@Override
			public void onWifiDisabled() {
				UpdateLogger.log("-----onWifiDisabled-");
				// Losing Wi-Fi stops the transfer but keeps any bound listener attached.
				cancelDownload();
			}

			@Override
			public void onNetConnected() {
				UpdateLogger.log("-----onNetConnected-");
				// A reconnect reruns the whole check, which does nothing while a download is
				// already running.
				checkUpdate();
			}

			@Override
			public void onNetConnecting() {
				UpdateLogger.log("-----onNetConnecting-");
			}

			@Override
			public void onNetDisconnected() {

			}
		});
	}


	/**
	 * Download callbacks for a bound UI. onComplete comes only after a direct install, and onError
	 * after an MD5 mismatch, an invalid APK or a failed transfer.
	 */
	public interface ProgressListener {

		public void onProgress(long total, long current);

		public void onComplete();

		public void onError();
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}
}
