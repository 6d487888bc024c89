/*
 * Shows a bottom-anchored share dialog whose WeChat and Sina buttons are hidden when those apps
 * are missing. The system share button is always shown. Install status is read once in the
 * constructor, and both bindViews and getVisibleButtons depend on it. show starts staggered pulse
 * animations on the visible buttons, and dismiss stops them between the optional before and after
 * callbacks.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.StaggeredPulse;

import java.util.ArrayList;
import java.util.List;

public class ShareBottomDialog extends Dialog {

    public interface ShareActionListener {
        void onBeforeDismiss();

        void onAfterDismiss();
    }

    /**
     * These button fields are bound in bindViews, which the constructor calls after
     * setContentView.
     */
    private ImageView wechatButton;
    private ImageView wechatTimelineButton;
    private ImageView sinaButton;
    private ImageView systemButton;
    private View.OnClickListener clickListener = null;
    private boolean wechatEnabled;
    private boolean sinaEnabled;
    private ShareActionListener shareListener;

    public ShareBottomDialog(Context context, View.OnClickListener clickListener) {
        super(context, R.style.MyDialogStyleBottom);
        setContentView(R.layout.share_bottom_button_dialog);
        this.clickListener = clickListener;
        wechatEnabled = ShareHelper.getInstance().isWechatInstalled();
        sinaEnabled = ShareHelper.getInstance().isSinaInstalled();

        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bindViews();
        setCanceledOnTouchOutside(true);
    }


    /**
     * A tap closes the dialog first and then forwards the clicked view, so the caller can tell the
     * buttons apart by id. If no click listener was given, taps do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                dismiss();
                clickListener.onClick(view);
            }
        }
    };
    /**
     * Created on the first show and then reused. Its length stays correct because the install
     * flags never change after construction.
     */
    StaggeredPulse[] animators = null;

    void bindViews() {
        wechatButton = this.findViewById(R.id.img_share_bottom_wechat);
        wechatTimelineButton = this.findViewById(R.id.img_share_bottom_wechat_timeline);
        sinaButton = this.findViewById(R.id.img_share_bottom_sina);
        systemButton = this.findViewById(R.id.img_share_bottom_system);

        if (!wechatEnabled) {
            wechatButton.setVisibility(View.GONE);
            wechatTimelineButton.setVisibility(View.GONE);
        }

        if (!sinaEnabled) {
            sinaButton.setVisibility(View.GONE);
        }

        wechatButton.setOnClickListener(itemClickListener);
        wechatTimelineButton.setOnClickListener(itemClickListener);
        sinaButton.setOnClickListener(itemClickListener);
        systemButton.setOnClickListener(itemClickListener);
    }


    @Override
    public void show() {
        super.show();
        // The buttons are listed in the same order as the visibility rules in bindViews, giving
        // between one and four buttons.
        ImageView[] buttons = getVisibleButtons();
        startAnimations(buttons);
    }

    private ImageView[] getVisibleButtons() {
        List<ImageView> shareButtons = new ArrayList<ImageView>();
        if (wechatEnabled) {
            shareButtons.add(wechatButton);
            shareButtons.add(wechatTimelineButton);
        }
        if (sinaEnabled) {
            shareButtons.add(sinaButton);
        }
        shareButtons.add(systemButton);
        ImageView[] shareButtonsArray = new ImageView[shareButtons.size()];
        for (int i = 0; i < shareButtons.size(); ++i) {
            shareButtonsArray[i] = shareButtons.get(i);
        }
        return shareButtonsArray;
    }

    @Override
    public void dismiss() {
        // onBeforeDismiss runs while the window is still up. onAfterDismiss runs after it is gone
        // and the animations have stopped.
        if (shareListener != null) {
            shareListener.onBeforeDismiss();
        }
        super.dismiss();
        if (animators != null) {
            for (StaggeredPulse p : animators) {
                p.stop();
            }
        }
        if (shareListener != null) {
            shareListener.onAfterDismiss();
        }
    }

    public void setListener(ShareActionListener listener) {
        this.shareListener = listener;
    }

    private void startAnimations(ImageView[] buttons) {
        // Below Honeycomb no animation starts, so animators stays null and dismiss skips stopping
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int durationPerButton = 1500;
            int buttonsGap = 1;
            if (buttons.length > 1) {
                buttonsGap = buttons.length - 1;
            }
            // The delay shrinks as buttons are added. Four buttons give 1500 / (3 * 3) = 166 ms,
            // three give 250 ms, and one or two give 500 ms.
            int delay = durationPerButton / (buttonsGap * 3);

            if (animators == null) {
                animators = new StaggeredPulse[buttons.length];
            }

            for (int i = 0; i < buttons.length; ++i) {
                // Each pulse gets its position index together with the shared delay.
                animators[i] = new StaggeredPulse(buttons[i], durationPerButton, i, delay, 0.5f);
            }

            for (StaggeredPulse animator : animators) {
                animator.start();
            }
        }
    }


}
