/*
 * Shows a small loading overlay with a spinning circle that, once its animation ends, switches to
 * a tips panel. The overlay is shown either as the view of a Toast or as a window added through
 * WindowManager. Static state tracks the one overlay on screen. show builds it, and dismiss or a
 * main-looper timeout after showDuration removes it. The static failed flag makes the spinner loop
 * without end and makes the timeout show a retry toast.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.AppStateUtil;

public class LoadingToastView extends LinearLayout {
    /**
     * At most one overlay exists at a time; null means nothing is shown and lets show build a new
     * one.
     */
    private static LoadingToastView currentView = null;
    /**
     * Shared by every instance: read by startRotation when a view is built and by the timeout, and
     * reset by dismiss and after the failure toast.
     */
    private static boolean failed = false;
    private Context context;

    private LinearLayout loadingLayout;
    private LinearLayout tipsLayout;
    private TextView toastText;
    private TextView loadingText;
    private ImageView loadingCircle;

    public LoadingToastView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.message_tag_ad_loading_view, this);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingCircle = findViewById(R.id.loading_cicle);
        loadingText = findViewById(R.id.loading_tv);
        tipsLayout = findViewById(R.id.tips_layout);
        toastText = findViewById(R.id.msg_toast_text);
        startRotation();
    }

    private void setMessage(String message) {
        toastText.setText(message);
    }

    // 开始旋转动画
    private void startRotation() {
        // Turns from 359 to 0 degrees about the image centre in 500 ms. With a repeat count of 1
        // it plays twice, so the tips panel appears after about 1000 ms.
        RotateAnimation rotationAnimation = new RotateAnimation(359f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimation.setDuration(500);
        rotationAnimation.setRepeatMode(Animation.RESTART);
        // In the failed state the spin repeats forever, so onAnimationEnd never fires and the tips
        // panel never replaces the spinner.
        if (failed) {
            rotationAnimation.setRepeatCount(Animation.INFINITE);
        } else {
            rotationAnimation.setRepeatCount(1);
        }
        rotationAnimation.setInterpolator(new LinearInterpolator());
        loadingCircle.clearAnimation();
        loadingCircle.startAnimation(rotationAnimation);
        rotationAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swaps the spinner for the tips panel once the finite spin completes.
                loadingLayout.setVisibility(GONE);
                tipsLayout.setVisibility(VISIBLE);
            }

        });
    }

    public static boolean isShowing() {
        return currentView != null;
    }

    /**
     * Removal errors are swallowed because the view may never have been added to the
     * WindowManager, for example when it was shown as a Toast or addView failed. The state is
     * reset in any case.
     */
    public static void dismiss() {
        Context context = GameApp.appContext;
        if (context != null && currentView != null) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(currentView);
            } catch (Exception ignored) {
            }
            currentView = null;
            failed =false;
        }
    }

    public static void show(final int showDuration, boolean showMessage, boolean failure) {
        final Context context = GameApp.appContext;
        if (context == null) {
            return;
        }
        // Set before the view is built because the constructor's startRotation reads it. A call
        // while an overlay is already showing changes only this flag, which the pending timeout
        // then reads.
        failed =failure;
        boolean isVertical = true;
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isVertical = false;
        }
        if (currentView == null) {
            currentView = new LoadingToastView(context);
            if (showMessage) {
                currentView.setMessage(context.getResources().getText(R.string.message_tag_luck_skip_ad).toString());
            }
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // In the Toast path showDuration is passed to Toast.setDuration as well as used as the
            // timeout delay in milliseconds below.
            if (AppStateUtil.shouldShowAsToast(context)) {
                Toast toast = new Toast(context);
                toast.setDuration(showDuration);
                // Both orientations use the same centred gravity.
                if (isVertical) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.setView(currentView);
                toast.show();
            } else {
                // In the window path the view gets its own background, because no Toast frame
                // surrounds it.
                currentView.setBackgroundResource(R.drawable.message_tag_tips_bg);
                final WindowManager.LayoutParams lp = createLayoutParams(context);
                try {
                    windowManager.addView(currentView, lp);
                } catch (Exception ignored) {
                }
            }
            // Posted on the main looper rather than on the view, so it runs whether or not the
            // view was attached, and it ends only the view shown here, not a later one.
            final LoadingToastView shownView = currentView;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentView == shownView) {
                        try {
                            windowManager.removeView(shownView);
                        } catch (Exception ignored) {
                        }
                        if(failed){
                            // The retry toast appears only if the overlay was still in the failed
                            // state when it timed out, and the flag is cleared so it is not shown
                            // again.
                            Toast.makeText(context, "Failed, please try again!", Toast.LENGTH_LONG).show();
                            failed =false;
                        }
                        currentView = null;
                    }
                }
            }, showDuration);
        }
    }

    /**
     * Sizes the window to its content and centres it on screen with no dimming behind it.
     * FLAG_NOT_FOCUSABLE keeps it from taking key input focus from the app window beneath.
     */
    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.dimAmount = 0.0f;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.packageName = context.getPackageName();
        params.gravity = Gravity.CENTER;
        return params;
    }
}
