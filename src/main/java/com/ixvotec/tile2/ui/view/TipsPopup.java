/*
 * Shows a tip message with an icon as a full-screen, non-focusable toast-type window, added
 * directly through the WindowManager. The message is parsed as HTML. After the given duration, or
 * when a touch lands outside the tip box, fadeOutView fades the box and then removes the window.
 * createTipsLayoutParams supplies the window layout, and fadeOutView's callback performs the
 * removal.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.DensityUtil;

public class TipsPopup {

	public static void showTips(CharSequence msg, int duration, int iconResId, int flag) {
		Context context = GameApp.appContext;
		// Nothing is shown when there is no app context or the message is empty.
		if(context == null || TextUtils.isEmpty(msg)) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		int screenWidth = DensityUtil.getScreenWidth(context);
		int orientation =  Configuration.ORIENTATION_PORTRAIT;
		Configuration cfg = context.getResources().getConfiguration();
		if(cfg != null) {
			orientation = cfg.orientation;
		}

		// Any orientation other than landscape, including the default when the configuration is
		// null, locks the overlay to portrait.
		boolean isPortrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
		final View contentView = inflater.inflate(R.layout.message_tag_tips_show, null);
		final LinearLayout layTips = contentView.findViewById(R.id.lay_tips);

		TextView tvHint = layTips.findViewById(R.id.msg_toast_text);
		ImageView imgIcon = layTips.findViewById(R.id.msg_toast_image);

		imgIcon.setImageResource(iconResId);
		tvHint.setText(Html.fromHtml(msg.toString()));

		// The y offset is a quarter of the screen width, for example 270 on a 1080-wide screen,
		// and flag 1 sets it to 0.
		int y = screenWidth / 4;
		if(flag == 1) {
			y = 0;
		}
		WindowManager.LayoutParams lp = createTipsLayoutParams(context, isPortrait, y);
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Returning false leaves the touch unconsumed. Only a touch outside the tip box's global
		// rectangle starts the fade-out.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int x = (int) motionEvent.getX();
				int y = (int) motionEvent.getY();
				Rect clickedRect = new Rect();
				layTips.getGlobalVisibleRect(clickedRect);
				if(!clickedRect.contains(x, y)) {
					fadeOutView(layTips, 300, new OnFadeOutEndListener() {
						@Override
						public void onFadeOutEnd() {
							windowManager.removeView(contentView);
						}
					});

				}
				return false;
			}
		});

		layTips.setBackgroundResource(R.drawable.message_tag_tips_bg);
		try {
			windowManager.addView(contentView, lp);
		} catch (Exception e) {
		}

		// Auto-dismiss starts duration milliseconds after the view is posted, with the same 300 ms
		// fade as a touch.
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					fadeOutView(layTips, 300, new OnFadeOutEndListener() {
						@Override
						public void onFadeOutEnd() {
							windowManager.removeView(contentView);
						}
					});
				} catch (Exception e) {
				}
			}
		}, duration);
	}


	/**
	 * The window fills the screen, takes no focus and uses a translucent pixel format with no
	 * dimming. Its gravity is centred and it applies the given y offset.
	 */
	public static WindowManager.LayoutParams createTipsLayoutParams(Context context, boolean isPortrait, int y) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.format = PixelFormat.RGBA_8888;
		lp.dimAmount = 0f;
		if (isPortrait) {
			lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}

		lp.type = WindowManager.LayoutParams.TYPE_TOAST;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.packageName = context.getPackageName();

		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		lp.y = y;
		return lp;
	}

	/**
	 * A null view or a negative duration returns without starting the fade or calling the
	 * listener, so the window is not removed by this call.
	 */
	private static void fadeOutView(View view, int duration, final OnFadeOutEndListener listener) {
		if (view == null) {
			return;
		}

		if (duration < 0) {
			return;
		}

		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		// Fill-after keeps the box invisible until the listener removes the window.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (null != listener) {
					listener.onFadeOutEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(animation);
	}

	public interface OnFadeOutEndListener {
		void onFadeOutEnd();
	}
}
