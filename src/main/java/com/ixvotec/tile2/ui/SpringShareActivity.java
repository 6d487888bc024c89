/*
 * Runs a share screen on top of the current game activity, with a disc image the user can replace
 * from the gallery or camera, a random blessing line, a message field and a share button. A share
 * tap asks ShareHelper to share, and onShare, the ShareHelper callback registered here, fills in
 * the description, records the start time and hands off to a channel. onResume then judges the
 * result by how long the user was away. On a first share, tipHandler shows a tip popup and the
 * gallery and camera buttons pulse in turn while tipPending holds; otherwise the disc spins. The
 * from extra picks the report type and the scene code.
 */
package com.ixvotec.tile2.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareCodes;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.ActivityLogger;
import com.ixvotec.util.AppInstallUtil;
import com.ixvotec.util.AudioPlayer;
import com.ixvotec.util.DensityUtil;
import com.ixvotec.util.ImagePicker;
import com.ixvotec.util.Logger;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ThreadUtil;
import com.social.sdk.core.SocialSdk;

import java.io.File;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Serves as its own click listener, share callback and image-picker listener, so all three flows
 * write to the same fields below.
 */
public class SpringShareActivity extends Activity implements View.OnClickListener, ShareHelper.ShareCallback, ImagePicker.ImagePickerListener {
    private CircularImageView cdImage;
    private PopupWindow tipPopup = null;
    private ImagePicker imagePicker = null;
    private ImageView cameraButton;
    private ImageView galleryButton;
    private ImageView closeButton;
    private TextView shareButton;
    private EditText blessInput;
    private TextView blessText;
    /**
     * True while the first-share tip is waiting or showing. BounceAnimatorListener starts the next
     * pulse only while this holds, so any button tap or onDestroy ends the pulse chain.
     */
    private boolean tipPending = false;
    /**
     * True when the stored first-share flag is unset or true and sharing is enabled. It gates the
     * tip. While it is still true at onDestroy, the flag is stored as false so later visits skip
     * the tip.
     */
    private boolean firstShare = false;
    /**
     * Set when the tip popup is shown and never cleared, so every later resume goes straight to
     * the spin.
     */
    private boolean tipShown = false;
    private ObjectAnimator spinAnimator;
    /**
     * -1 means no share hand-off is pending, and onResume checks for a positive value.
     */
    private long shareStartTime = -1; // 点击分享的时间
    private static final String TAG = "SpringShareActivity";

    private int from = -1;
    // 1 (spring red packet), 2, -1 (not set in the intent)

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no game activity to attach to, the screen closes before any layout is set, and the
        // finish override still notifies native code.
        if (AppActivity.getCurrentActivity() == null) {
            finish();
        } else {
            setContentView(R.layout.activity_spring_share);
            initFromIntent();
            initViews();
        }
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("from")) {
                from = intent.getIntExtra("from", -1);
            }
        }
        // Registers this activity so onShare receives share requests while the screen is open.
        // onDestroy removes it again.
        ShareHelper.getInstance().setShareCallback(this);
        Activity activity = AppActivity.getCurrentActivity();
        if (activity != null) {
            Cocos2dxHelper.init(activity);
            AudioPlayer.getInstance().setSource(ShareConfig.shareText);
            AudioPlayer.getInstance().play();
            // The stored flag defaults to true, so a device that has never shared starts in
            // first-share mode.
            firstShare = SharedPrefs.getBoolean("key_is_first_shared", true) && ShareHelper
                    .getInstance()
                    .isShareEnabled();
            reportShare(0, 0, 1);// 拉起页面
        } else {
            finish();
        }
    }

    /**
     * Reports only for a positive from, so a launch without the extra (-1) reports nothing. For
     * example, from = 2 sends share type 902 with the given codes.
     */
    void reportShare(int event, int subEvent, int result) {
        if (from > 0) {
            ShareHelper.getInstance().reportShareData(getShareType(), event, subEvent, result);
        }
    }

    /**
     * Maps from 1 to 901 and from 2 to 902; any other value gives 0.
     */
    int getShareType() {
        int type = 0;
        if (from == 1) {
            type = 901;
        } else if (from == 2) {
            type = 902;
        }
        return type;
    }

    private void initViews() {
        cameraButton = findViewById(R.id.img_open_camera);
        galleryButton = findViewById(R.id.img_open_gallery);
        cdImage = findViewById(R.id.img_CD);
        closeButton = findViewById(R.id.img_btn_close);
        shareButton = findViewById(R.id.btn_share);
        blessInput = findViewById(R.id.edt_send_bless_to);
        blessText = findViewById(R.id.txt_bless_sentences);
        // 拉取祝福文案
        String[] blessSentences = getResources().getStringArray(R.array.bless_sentences_array);
        // The chosen index is kept in ShareConfig so other code can read which line was shown.
        // nextInt gives 0 to length-1, and an empty array makes nextInt throw.
        ShareConfig.blessIndex = new Random().nextInt(blessSentences.length);
        String text = blessSentences[ShareConfig.blessIndex];
        blessText.setText(text);
        // 设置同心圆
        cdImage.setImageDrawable(getResources().getDrawable(R.drawable.xmas_cd));
        shareButton.setOnClickListener(this);
        cdImage.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Any caller opens the screen this way, and the from value it passes decides reporting and
     * scene codes.
     */
    public static void start(Context context, int from) {
        Logger.debug(TAG, "invokeActivity");
        Intent intent = new Intent(context, SpringShareActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A positive start time means onShare handed off to a share target, so this
        // resume is the return from it. The elapsed time is the only success signal: back after
        // more than 2000 ms counts as sent, sooner counts as failed.
        if (shareStartTime > 0) {
            // Example: a hand-off at 10000 ms with a resume at 12500 gives 2500 > 2000, so
            // success. A resume at 11800 or at exactly 12000 fails.
            if (from == 1) {
                // 2秒为触发的阈值
                boolean success = System.currentTimeMillis() - shareStartTime > 2000;
                if (success) {
                    Logger.debug(TAG, "NativeUtil.notifySendRedPacketSuccess() success");
                    // The native notification runs through ThreadUtil, not inline on the UI
                    // thread.
                    ThreadUtil.execute(new Runnable() {
                        @Override public void run() {
                            NativeUtil.notifySendRedPacketSuccess(true);
                        }
                    });
                } else {
                    ThreadUtil.execute(new Runnable() {
                        @Override public void run() {
                            NativeUtil.notifySendRedPacketSuccess(false);
                        }
                    });
                    Logger.debug(TAG, "NativeUtil.notifySendRedPacketSuccess() fail");
                }
            }
            // Cleared for every from value and either result. Resetting the start time keeps later
            // resumes from reporting the same share again.
            SharedPrefs.putBoolean("key_should_get_spring_red_packet", false);
            shareStartTime = -1;
            // The share result is pushed to ShareHelper here as RESULT_OK under request code 1001,
            // because this path never goes through onActivityResult.
            ShareHelper.getInstance().onActivityResult(1001, RESULT_OK, null);

        }
        // These run on every resume, including the first one after onCreate, so the tip or spin is
        // scheduled here rather than in onCreate.
        hideSystemUi();
        loadSavedCover();
        SocialSdk.onActivityResumed(this);
        checkFirstShareTip();
        Logger.debug(TAG, "onResume");
        ActivityLogger.log("SpringShareActivity onResume ", this);
        AudioPlayer.getInstance().resume();
    }

    @Override protected void onPause() {
        super.onPause();
        hideSystemUi();
        SocialSdk.onActivityPaused(this);
        ActivityLogger.log("ShareActivity onPause", this);
        Logger.debug(TAG, "onPause");
        // Drops a tip that has not appeared yet, or a pending hide. checkFirstShareTip schedules
        // the tip again on the next resume if it was never shown.
        tipHandler.removeCallbacksAndMessages(null);
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        AudioPlayer.getInstance().pause();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult request code is " + requestCode);
        // The picker is only created on a tap, so results that arrive before any tap are not
        // handled here.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // Unregisters the callback so ShareHelper cannot call onShare on a destroyed activity.
        ShareHelper.getInstance().setShareCallback(null);
        ShareHelper.getInstance().clearActivityResultListeners();
        if (firstShare) {
            SharedPrefs.putBoolean("key_is_first_shared", false);
        }
        imagePicker = null;
        // The CD's spin and the tip's pulses end with the screen.
        if (spinAnimator != null) { spinAnimator.cancel(); }
        tipPending = false;
    }

    @Override public void onPhotoPicked(boolean picked, String fileName) {
        if (picked && !TextUtils.isEmpty(fileName)) {
            // Shows the picked file on the disc. A failed pick or an empty name leaves the current
            // image in place.
            Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);
            BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bitmap);
            cdImage.setImageDrawable(bmpDraw);
        }
        // On a first share with the tip already shown, the spin is started again for the newly set
        // image.
        if (firstShare && tipShown && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { startSpin(cdImage); }
    }

    @Override public void onShare(ShareInfo info) {
        // Taken before the hand-off so onResume can measure the time spent in the share target.
        shareStartTime = System.currentTimeMillis();
        String bless = blessInput.getText().toString();
        // Scene 10 for from 1, 11 for from 2, 0 otherwise; configure keeps the share type and sets
        // this scene.
        int scene = 0;
        if (from == 1) {
            scene = 10;
        } else if (from == 2) {
            scene = 11;
        }
        info.configure(info.getShareType(), scene);
        String hitWords = "";
        // The typed message is put before the rest of the description with a trailing space. An
        // empty field adds nothing and reports nothing.
        if (!TextUtils.isEmpty(bless)) {
            hitWords = bless + " ";
            // 用户输入祝福语
            reportShare(9001, ShareCodes.toShareTypeCode(scene, info.getShareType()), 2);
        }
        if (from == 1) {
            // Marks a pending red packet, which onResume clears after the hand-off.
            SharedPrefs.putBoolean("key_should_get_spring_red_packet", true);
        }
        String songName = NativeUtil.getSongName();
        // For example, the message "Happy" and the song "Song A" put "Happy " and "Song A" into
        // the share_des template.
        info.setShareDescription(String
                .format(getString(R.string.share_des), hitWords, songName));
        // 设置默认的图片给微信 点击分享的时候
        if (info.getShareType() == 6) {
            info.setPreviewBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.spring_wechat_share));
        }
        ShareHelper.getInstance().shareByChannel(this, info);
    }

    @Override public void finish() {
        // Every finish path, including the early ones in onCreate and initFromIntent, tells native
        // code on a worker thread that the share view closed.
        ThreadUtil.execute(new Runnable() {
            @Override public void run() {
                NativeUtil.onShareH5ViewClosed();
            }
        });
        super.finish();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_CD:
                // 唤起相册
                ensureImagePicker();
                imagePicker.openGallery();
                // Clearing this skips the first-share store in onDestroy and the spin in
                // onPhotoPicked. The gallery is open, so the tip's pulse stops as for its button.
                firstShare = false;
                tipPending = false;
                break;
            case R.id.img_open_gallery:
                tipPending = false;
                ensureImagePicker();
                imagePicker.openGallery();
                break;
            case R.id.img_open_camera:
                tipPending = false;
                ensureImagePicker();
                imagePicker.openCamera();
                break;
            case R.id.btn_share:
                boolean installed = AppInstallUtil
                        .isInstalled(this, ShareChannel.WeChat.getPackageName());
                // Platform 6 needs both ShareHelper and the package check to report WeChat
                // present; otherwise 5 is used.
                int platform = ShareHelper.getInstance().isWechatInstalled() && installed ? 6 : 5;
                // The callback is registered again on every tap so that onShare reaches
                // this activity even if the callback was changed after onCreate.
                ShareHelper.getInstance().setShareCallback(this);
                String score = NativeUtil.getScore();
                String songName = NativeUtil.getSongName();
                // Score and song name come from native code at tap time, so each tap shares the
                // current values.
                ShareHelper.getInstance().shareWithFallback(score, songName, null, platform);
                break;
            case R.id.img_btn_close:
                // Reports the close with the current source code before the screen finishes.
                reportShare(ShareCodes.getSourceCode(), 6355, 2);
                finish();
                break;
        }
    }

    /**
     * Message 1, sent 1500 ms after a first-share resume, shows the tip and starts the pulses.
     * Message 3, sent 5 s after that, hides the tip. Below API 11 both messages are ignored.
     */
    private Handler tipHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (msg.what == 1) {
                    // show tip for open gallery
                    View tView = LayoutInflater.from(SpringShareActivity.this)
                            .inflate(R.layout.pop_up_from_right, null);
                    String hint = SpringShareActivity.this.getString(R.string.tip_one);
                    // showTip must run first because the lines below read tipPopup.
                    showTip(tView, hint);
                    // Pulsing the gallery button starts the chain that alternates with the camera
                    // button.
                    startPulse(galleryButton);
                    int[] location = new int[2];
                    cameraButton.getLocationOnScreen(location);
                    final View contentView = tipPopup.getContentView();
                    int contentW = contentView.getMeasuredWidth();
                    // Anchors the popup left of and above the camera button. For example, with the
                    // camera at (800, 1600), buttons 120 px wide and high, and 3x density: x = 800
                    // - 120 - 45 = 635 and y = 1600 - 30 - 120 = 1450.
                    int startX =
                            location[0] - galleryButton.getWidth() - DensityUtil.dp2px(15);// 设置弹窗左上角的X位置
                    int startY = location[1] - DensityUtil.dp2px(10) - cameraButton.getHeight();// 设置弹窗左上角的Y位置
                    tipPopup.showAtLocation(galleryButton, Gravity.TOP | Gravity.LEFT, startX, startY);
                    tipHandler.sendEmptyMessageDelayed(3, 5 * 1000);
                    // Marks the tip as done, so later resumes and onPhotoPicked start the spin
                    // instead.
                    tipShown = true;
                } else if (msg.what == 3) {
                    // hide tip
                    if (tipPopup != null && tipPopup.isShowing()) {
                        tipPopup.dismiss();
                        // Nulling lets showTip and this check treat the tip as gone.
                        tipPopup = null;
                    }
                }
            }
        }
    };

    private void checkFirstShareTip() {
        // The tip is shown once per activity. Any other case, including a finished tip, starts the
        // disc spin.
        if (firstShare && !tipShown) {
            tipPending = true;
            tipHandler.sendEmptyMessageDelayed(1, 1500);// 延迟显示提示信息
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) { startSpin(cdImage); }
        }
    }

    /**
     * Creates the picker on first use and registers this activity to receive onPhotoPicked.
     */
    private void ensureImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this);
            imagePicker.setListener(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void startSpin(View view) {
        // Property animators need API 11. The caller also checks the level, and on older devices
        // the disc stays still.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // One spin at a time: the one started before ends here.
            if (spinAnimator != null) { spinAnimator.cancel(); }
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
            // One full turn every 15 s, at constant speed, until the next spin or onDestroy.
            animator.setDuration(15000);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            spinAnimator = animator;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void startPulse(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The set's 1500 ms applies to each child, and each child plays twice, so one pulse
            // lasts about 3000 ms before the listener starts the next one.
            AnimatorSet ppSet = new AnimatorSet();
            ObjectAnimator alphaAn = ObjectAnimator.ofFloat(view, "alpha", 1f, .6f, 1f);
            alphaAn.setRepeatCount(1);
            alphaAn.setRepeatMode(ValueAnimator.REVERSE);
            ObjectAnimator scaleXAn = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
            scaleXAn.setRepeatCount(1);
            scaleXAn.setRepeatMode(ValueAnimator.RESTART);
            ObjectAnimator scaleYAn = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
            scaleYAn.setRepeatCount(1);
            scaleYAn.setRepeatMode(ValueAnimator.RESTART);
            ppSet.setDuration(1500);
            ppSet.playTogether(alphaAn, scaleXAn, scaleYAn);
            // The listener starts a pulse on the other button when this one ends, so the two
            // buttons take turns.
            ppSet.addListener(new BounceAnimatorListener(view));
            ppSet.start();
        }
    }

    private void loadSavedCover() {
        // Reads the cover from the app's private files directory. Without the file, the current
        // disc image stays.
        File f = getFileStreamPath("share_CD_bg.jpg");
        if (f.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), null);
            BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bitmap);
            cdImage.setImageDrawable(bmpDraw);
        }
    }

    /**
     * Ends each pulse by starting one on the opposite button while tipPending is true. Other
     * views, or a cleared flag, end the chain.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) class BounceAnimatorListener implements Animator.AnimatorListener {
        private View targetView;

        public BounceAnimatorListener(View view) {
            this.targetView = view;
        }

        @Override public void onAnimationStart(Animator animation) {
        }

        /**
         * End is reported when the set finishes its repeats, so each turn follows a full pulse.
         */
        @Override public void onAnimationEnd(Animator animation) {
            if (targetView != null) {
                switch (targetView.getId()) {
                    case R.id.img_open_gallery:
                        if (tipPending) { startPulse(cameraButton); }
                        break;
                    case R.id.img_open_camera:
                        if (tipPending) { startPulse(galleryButton); }
                        break;
                }
            }
        }

        @Override public void onAnimationCancel(Animator animation) {

        }

        @Override public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Only above API 18, where immersive sticky mode exists. It runs on both resume and pause so
     * the bars stay hidden when focus comes back.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.GONE);
            // Hide the nav bar and status bar
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void showTip(View tView, String hint) {
        // A popup already open is dismissed before being replaced, so only one tip exists at a
        // time.
        if (tipPopup != null) {
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = null;
        }
        // Wrap-content size comes from the inflated layout. The popup is not shown here; the
        // caller positions and shows it.
        tipPopup = new PopupWindow(tView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        TextView contentTV = tView.findViewById(R.id.txt_popup_window_content);
        contentTV.setText(hint);
    }
}
