/*
 * Shows a long, centered custom toast, built from the application context, that announces the
 * first-login reward count.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;

public class LoginRewardToast {

	public static void showRewardToast(int rewardCount) {
		Context context = GameApp.appContext;
		Toast toast = new Toast(context);
		View toastView = LayoutInflater.from(context).inflate(R.layout.toast_login_success, null);
		TextView tvCount = toastView.findViewById(R.id.txt_login_reward_count);
		// The reward count is formatted into a string resource, so that resource must hold a
		// placeholder matching an int.
		tvCount.setText(String.format(context.getString(R.string.login_first_reward_count), rewardCount));
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
