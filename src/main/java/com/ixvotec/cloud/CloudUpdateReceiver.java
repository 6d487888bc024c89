/*
 * Handles the cloud-config update broadcast. A single instance registers itself when first
 * requested. On each broadcast, the service process saves the app version, reports the stored
 * version and checks for a cloud notification, while the main process caches the pay switch and
 * notifies native code. Every process then caches the ad control string.
 */
package com.ixvotec.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvotec.channel.PayProcessChecker;
import com.ixvotec.notification.CloudNotifier;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.ActionRunner;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.async.BackgroundExecutor;
import com.ixvotec.util.report.cloud.CloudVersionReport;

public class CloudUpdateReceiver extends BroadcastReceiver {

	private static final String CLOUD_UPDATE_ACTION = "com.ixvotec.activesdk.cloud_cfg.update";

	/**
	 * Runs on the main looper: message 0 saves the app version and reports code 5 with the stored
	 * version; message 1 caches the pay switch, which defaults to true.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CloudConfigScheduler.getInstance(GameApp.appContext)
						.saveAppVersion();
				
				com.ijinshan.cloudconfig.init.CloudConfigInitializer.init(GameApp.appContext);
				String version = com.ijinshan.cloudconfig.data.CloudConfigStore.getInstance().getString(
						"local_version", "none");
				new CloudVersionReport().report(
						(byte) 5, version);
				break;
			case 1:
				boolean payOpen = CloudConfigManager
						.getInstance()
						.getBoolean(
								2,
								"section_common",
								"cloud_key_pay_open",
								true);
				SharedPrefs
						.putBoolean("key_pay_open", payOpen);
				break;
			default:
				break;
			}
		}
	};
	private static CloudUpdateReceiver instance;
	public static CloudUpdateReceiver getInstance(Context context){
		if(instance == null){
			synchronized(CloudUpdateReceiver.class){
				if(instance == null){
					instance = new CloudUpdateReceiver(context);
				}
			}
		}
		return instance;
	}
	private CloudUpdateReceiver(Context context) {
		// Listening starts in the constructor, so getInstance must be called once; the receiver
		// stays tied to the first caller's context.
		context.registerReceiver(this, new IntentFilter(CLOUD_UPDATE_ACTION));
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Done on every broadcast because the process checks below depend on it.
		PayProcessChecker.init(context);
		
		if (PayProcessChecker.isServiceProcess()) {
			handler.sendEmptyMessage(0);
		}

		if (PayProcessChecker.isServiceProcess()) {
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					CloudNotifier.checkAndShow(context);
				}
			});
	
			// cloud config param app version code modified
			CloudConfigScheduler.getInstance(context).saveAppVersion();
		}
		 // Message 1 makes the pay switch read happen on the main thread.
		 if(PayProcessChecker.isMainProcess()){
			 Message message = handler.obtainMessage(1);
			 handler.sendMessage(message);
			 ActionRunner.run(new ActionRunner.Action() {
				
				@Override
				public void execute() {
					NativeUtil.cloudUpdateNotify();
				}
			});
		 }
		 
		 // Stored in every process, as an empty string when the key is missing.
		 String adNewCNCongig = CloudConfigManager.getInstance().getString(
					2,
					"section_ad_new_cn",
					"control_ads",
					"");
		 
		 SharedPrefs.putString("key_ad_new_cn", adNewCNCongig);
		
	}

}
