/*
 * Turns each connectivity broadcast into callbacks on its listener. It first reports a Wi-Fi loss
 * when the previous broadcast saw Wi-Fi and this one does not. It then reports exactly one of
 * connected, connecting or disconnected, judged from the active network. The receiver registers
 * itself in its constructor and remembers the Wi-Fi state between broadcasts.
 */
package com.ixvotec.game.update.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvotec.game.update.util.AppUtils;

/** Registers itself for network changes and tells its listener. */
public class UpdateNetReceiver extends BroadcastReceiver {
	private NetStateListener listener;
	/**
	 * Wi-Fi state at the last broadcast, or at construction; a change from true to false fires
	 * onWifiDisabled.
	 */
	private boolean wasWifi;

	public UpdateNetReceiver(Context context) {
		wasWifi = AppUtils.isWifiConnected(context);
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void setListener(NetStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wifi = AppUtils.isWifiConnected(context);
		if (listener == null) {
			// The state is tracked even with no listener, so a listener set later compares against
			// the current network, not an old one.
			wasWifi = wifi;
			return;
		}
		if (wasWifi && !wifi) {
			listener.onWifiDisabled();
		}
		wasWifi = wifi;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			listener.onNetConnected();
		} else if (info != null && info.isConnectedOrConnecting()) {
			listener.onNetConnecting();
		} else {
			listener.onNetDisconnected();
		}
	}

	public interface NetStateListener {
		void onWifiDisabled();

		void onNetConnected();

		void onNetConnecting();

		void onNetDisconnected();
	}
}
