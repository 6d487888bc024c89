/*
 * Backs the PayHandler hooks with native calls and shared preferences. It builds a comma-joined
 * platform info string and forwards price callbacks to native code. It stores the order ID under
 * the key order_id. When a purchase finishes, it marks the update checker as purchased, saves that
 * state, records the purchase time and starts the report service to schedule notifications.
 */
package com.ixvotec;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.record.PurchaseRecord;

public class SdkPayCallback implements PlatformManager.PayHandler {

	PayAgent payAgent = null;
	
	@Override
	public String getPlatformInfo() {
		String uuid = NativeUtil.getNetUUid();
		if (TextUtils.isEmpty(uuid)) {
			uuid = "";
		}

		int platform = NativeUtil.getPlatformType();
		String platform_type = "" + platform;
		if (TextUtils.isEmpty(platform_type)) {
			platform_type = "";
		}

		String platform_uid = NativeUtil.getFaceBookId();
		if (TextUtils.isEmpty(platform_uid)) {
			platform_uid = "";
		}			

		// When the platform type is 0 or no platform ID is available, the UUID is used as the
		// platform user ID.
		if (platform == 0 || TextUtils.isEmpty(platform_uid)) {
			platform_uid = uuid;			
		}

		String firstPurchase = "0";
		if (NativeUtil.isFirstPurchase()) {
			firstPurchase = "1";
		} else{
			firstPurchase = "0";
		}

		// Example: uuid abc, platform 2, id f1 and a first purchase give abc,2,f1,1. An empty uuid
		// on platform 0 with no prior purchase gives ,0,,0.
		StringBuilder sb = new StringBuilder(uuid);
		sb.append(',').append(platform_type);
		sb.append(',').append(platform_uid);
		sb.append(',').append(firstPurchase);
		
		
		return sb.toString();
	}

	@Override
	public void onPriceCallback(String price) {
		NativeUtil.onGetPriceCallback(price);
	}

	@Override
	public void saveOrderId(String orderId) {
		Log.d("sunsunsun", "saveOrderId..." + orderId);
		SharedPrefs.putString("order_id", orderId);
	}

	@Override
	public String getOrderId() {
		String key = "order_id";
		String value = SharedPrefs.getString(key, "");
		Log.d("sunsunsun", "getOrderId..." + value);
		return value;
	}

	@Override
	public PayAgent getPayAgent() {
		return payAgent;
	}

	@Override
	public void setPayAgent(PayAgent payAgent) {
		this.payAgent = payAgent;
	}

	@Override
	public void onPurchaseFinished(){
		UpdateChecker.setPurchased(true);
		// The flag is set before saving, so the saved state includes the purchase.
		UpdateChecker.saveState(GameApp.appContext);
		
		PurchaseRecord.setLastPurchaseTime(System.currentTimeMillis());
		scheduleReport();
	}

	private void scheduleReport(){
		Intent notifyIntent = new Intent(GameApp.appContext, ReportService.class);
		// The extra tells ReportService which command to run, here scheduling all notifications.
		notifyIntent.putExtra("command_start_report", "command_schedule_all_notifications");
		GameApp.appContext.startService(notifyIntent);
	}
}
