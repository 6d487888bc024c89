/*
 * Shows a post-game share screen with the song name, score, a rank badge and a spinning CD image,
 * and starts sharing through ShareHelper on the share channel buttons. onCreate builds the views
 * from static ShareConfig values and registers the activity as ShareHelper's callback; onResume
 * restarts the CD rotation, the music and, while sharing is busy, a loading toast. That toast is
 * handed to uiHandler, which later swaps it for a bottom dialog, and the dialog's dismiss clears
 * shareInProgress. The gallery and camera buttons open an ImagePicker whose result replaces the CD
 * image. uiHandler also drives timed tip popups, and finish notifies the game thread that the
 * screen has closed.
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
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.share.ShareCodes;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.tile2.ui.view.CircularImageView;
import com.ixvotec.tile2.ui.view.ScoreRankView;
import com.ixvotec.tile2.ui.view.ShareBottomDialog;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.ImagePicker;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.Logger;
import com.ixvotec.util.DensityUtil;
import com.ixvotec.util.StreamUtil;
import com.ixvotec.util.DeviceInfo;
import com.ixvotec.util.ThreadUtil;
import com.ixvotec.util.StaggeredPulse;
import com.ixvotec.util.ActivityLogger;
import com.ixvotec.util.AudioPlayer;
import com.social.sdk.core.SocialSdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ShareActivity extends Activity implements View.OnClickListener,
        ShareHelper.ShareCallback, ImagePicker.ImagePickerListener {
    private static final String TAG = "ShareActivity";
    private ScoreRankView scoreRankView;
    private TextView songNameView;
    private TextView scoreView;
    private TextView shareButton;
    private ImageView cameraButton;
    private ImageView galleryButton;
    private ImageView closeButton;
    private CircularImageView cdImage;

    private Typeface typeface = null;

    private String songName;

    /**
     * True only if this is the first share on this device (per the stored flag) and sharing is
     * enabled; onDestroy uses it to write the flag back as false, and tapping the CD clears it so
     * the flag is kept.
     */
    private boolean firstShare = false;
    private ImagePicker imagePicker = null;

    /**
     * The single tip popup currently in use; showTip replaces it and the hide messages dismiss and
     * clear it.
     */
    private PopupWindow tipPopup = null;

    /**
     * When true, a finished pulse on one picker button starts a pulse on the other; clicking
     * either picker button clears it.
     */
    private boolean pickerPending = false;

    /**
     * Set once the first tip has been shown; onPhotoPicked needs it, together with firstShare,
     * before it queues the second tip.
     */
    private boolean tipShown = false;

    /**
     * Holds the running CD rotation so startRotation and onDestroy can cancel it.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * While true, the picker and close buttons do nothing and onResume shows the loading toast; it
     * starts from ShareHelper's disabled state and is cleared when the bottom dialog is dismissed
     * or the activity is destroyed.
     */
    private boolean shareInProgress = false;

    /**
     * Created lazily on the first toast message and then reused for every later one.
     */
    private ShareBottomDialog floatDialog = null;

    /**
     * Minimum gap between two accepted share clicks: a click at 1000 ms followed by one at 1500 ms
     * is ignored, since 500 is not more than 800.
     */
    private static int clickIntervalMs = 800;

    /**
     * Both read from ShareHelper once, when the instance is built, before onCreate runs.
     */
    private boolean soundEnabled = ShareHelper.getInstance().isSoundEnabled();
    private boolean wechatInstalled = ShareHelper.getInstance().isWechatInstalled();
    private boolean xmasTheme = false;
    private boolean tabletLayout = false;

    /**
     * Time of the last accepted share click; 0 lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * Runs on the main thread and serves three jobs: replacing the loading toast with the bottom
     * dialog, showing tips and hiding tips after a delay. onPause clears all of its pending
     * messages.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sent by showLoadingToast two seconds after the toast appears; the toast object
            // travels in msg.obj so it can be cancelled here before the dialog shows.
            if (msg.what == ShowToastType) {
                ((Toast) msg.obj).cancel();
                if (floatDialog == null) {
                    floatDialog = new ShareBottomDialog(ShareActivity.this, ShareActivity.this);
                    floatDialog.setListener(new ShareBottomDialog.ShareActionListener() {
                        @Override
                        public void onBeforeDismiss() {

                        }

                        @Override
                        public void onAfterDismiss() {
                            Logger.debug(TAG, "Float dialog dismiss");
                            shareInProgress = false;
                            enterImmersiveMode();
                            cameraButton.setVisibility(View.VISIBLE);
                            galleryButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
                floatDialog.show();
            }

            // The toast branch above runs on every API level, but the tip popups and their
            // animators need Honeycomb, so older devices stop here.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return;
            }
            // First tip: a popup next to the picker buttons plus a pulse on the gallery button,
            // auto-hidden after 5 seconds.
            if (msg.what == ShowTip1) {
                View popupView = LayoutInflater.from(ShareActivity.this).inflate(
                        R.layout.pop_up_from_right, null);
                String tip = getString(R.string.tip_one);
                showTip(popupView, tip);
                playPulse(galleryButton);
                final int[] location = new int[2];
                cameraButton.getLocationOnScreen(location);
                tipPopup.getContentView().getMeasuredWidth();
                // The popup is placed up and to the left of the camera button, measured from its
                // screen position. Example at density 2: camera at (900, 1600), gallery width 120,
                // camera height 120 gives x = 900 - 120 - 30 = 750 and y = 1600 - 20 - 120 = 1460.
                int xoffset = location[0] - galleryButton.getWidth() - DensityUtil.dp2px(15);
                int yoffset = location[1] - DensityUtil.dp2px(10) - cameraButton.getHeight();
                tipPopup.showAtLocation(galleryButton, Gravity.LEFT | Gravity.TOP, xoffset, yoffset);
                uiHandler.sendEmptyMessageDelayed(HideTip1, 5000);
                // Marks the first tip as done so a picked photo can trigger the second one.
                tipShown = true;
            } else if (msg.what == ShowTip2) {
                View popupView = LayoutInflater.from(ShareActivity.this).inflate(
                        R.layout.pop_up_from_right, null);
                String tip = getString(R.string.tip_two);
                showTip(popupView, tip);

                DensityUtil.dp2px(20);
                DensityUtil.dp2px(100);
                uiHandler.sendEmptyMessageDelayed(HideTip2, 5000);

                // The second tip pulses the views from collectImageViews one after another with
                // staggered start times.
                ImageView[] imageViews = collectImageViews();
                playStaggeredPulse(imageViews);
            } else if (msg.what == HideTip1) {
                // Both hide messages do the same thing, so a hide that fires after another tip has
                // replaced the popup closes the newer one.
                if (tipPopup != null) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                        tipPopup = null;
                    }
                }
            } else if (msg.what == HideTip2) {
                if (tipPopup != null) {
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                        tipPopup = null;
                    }
                }
            }
        }
    };

    /**
     * Message codes for uiHandler; they are static constants, so declaring them after the handler
     * is allowed.
     */
    private final static int ShowTip1 = 1;
    private final static int ShowTip2 = 2;
    private final static int HideTip1 = 3;
    private final static int HideTip2 = 4;
    private final static int ShowToastType = 5;

    /**
     * Without a current AppActivity the screen cannot run, so it closes at once; that finish still
     * posts the closed notice to the game thread. The order matters: shareInProgress must be known
     * before initViews so the picker buttons start hidden, and the callback is registered before
     * any share can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = AppActivity.getCurrentActivity();
        if (activity == null) {
            finish();
            return;
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_share, null);

        setContentView(contentView);

        xmasTheme = false;

        // Read here, but nothing below uses it.
        tabletLayout = DeviceInfo.isTablet();

        songName = ShareConfig.songName;
        firstShare = SharedPrefs.getBoolean("key_is_first_shared", true)
                && ShareHelper.getInstance().isShareEnabled();

        shareInProgress = isShareDisabled();

        initViews();

        ShareHelper.getInstance().setShareCallback(this);

        Cocos2dxHelper.init(activity);

        AudioPlayer.getInstance().setSource(ShareConfig.shareText);
        AudioPlayer.getInstance().play();

        // The background is cropped from a bundled asset by loadBackgroundBitmap; if that fails,
        // the drawable is built from a null bitmap.
        Bitmap bmp = loadBackgroundBitmap();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
        contentView.setBackgroundDrawable(bitmapDrawable);
    }

    private boolean isShareDisabled() {
        return ShareHelper.getInstance().isDisabled();
    }

    public static void start(Context context) {
        Logger.debug(TAG, "invokeActivity");
        context.startActivity(new Intent(context, ShareActivity.class));
    }

    /**
     * Builds the view state from ShareConfig and the star level, and wires every clickable view to
     * onClick. xmasTheme is forced false in onCreate just before this, so the first branch of each
     * theme test is the one taken.
     */
    private void initViews() {
        scoreView = findViewById(R.id.txt_game_score);
        songNameView = findViewById(R.id.txt_song_name);
        songNameView.setText(songName);
        applyTypeface(songNameView);
        applyTypeface(scoreView);
        scoreView.setText(ShareConfig.score);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(NativeUtil.getLanguageTextByKey("share_title"));
        RelativeLayout.LayoutParams shareLayoutParams = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
        if (!xmasTheme) {
            shareButton.setBackgroundResource(R.drawable.bnt_share_xmas_h5_normal);
            shareButton.setTextColor(getResources().getColor(R.color.share_btn_text_blue));
            shareLayoutParams.bottomMargin = DensityUtil.dp2px(50);
            shareButton.setLayoutParams(shareLayoutParams);
        } else {
            shareButton.setBackgroundResource(R.drawable.bnt_share_xmas_h5);
            shareButton.setTextColor(getResources().getColor(R.color.share_btn_text_white));
            shareLayoutParams.bottomMargin = DensityUtil.dp2px(30);
            shareButton.setLayoutParams(shareLayoutParams);
        }
        cameraButton = findViewById(R.id.img_open_camera);
        galleryButton = findViewById(R.id.img_open_gallery);
        cdImage = findViewById(R.id.img_CD);
        closeButton = findViewById(R.id.img_btn_close);
        Log.d("cheng", "sShareAddDiamond:" + ShareConfig.shareAddDiamond);
        if (ShareConfig.shareAddDiamond) {
            cdImage.setImageDrawable(getResources().getDrawable(R.drawable.cd_duanwu));
        } else if (!xmasTheme) {
            cdImage.setImageDrawable(getResources().getDrawable(R.drawable.cd_default_bg));
        } else {
            cdImage.setImageDrawable(getResources().getDrawable(R.drawable.xmas_cd));
        }
        scoreRankView = findViewById(R.id.score_rank_view);
        // Levels below 4 show a star with index equal to the level (rank % 4 leaves 0 to 3
        // unchanged); higher levels show a crown counted from 1, so level 2 gives star index 2 and
        // level 5 gives crown index 2.
        int rank = getScoreRank();
        boolean mega = rank < 4;
        int index = mega ? rank % 4 : rank - 3;
        int resId = mega ? R.drawable.icon_star
                : R.drawable.icon_crown;
        scoreRankView.setRank(resId, index);
        shareButton.setOnClickListener(this);
        cdImage.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // A share already running at start hides the picker buttons until the bottom dialog is
        // dismissed.
        if (shareInProgress) {
            cameraButton.setVisibility(View.INVISIBLE);
            galleryButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the font once and reuses it; if the asset load throws, the view keeps its default font
     * and the next call tries to load it again.
     */
    private void applyTypeface(TextView textView) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Futura condensed.ttf");
            } catch (RuntimeException e) {
                Logger.error(TAG, e.getMessage());
                typeface = null;
            }
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Runs after onCreate and after every return from a picker or share screen, so it re-hides the
     * system bars, reapplies any saved CD image and resumes the music.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enterImmersiveMode();
        showCd();
        loadCdBackground();
        SocialSdk.onResume(this);
        Logger.debug(TAG, "onResume");
        ActivityLogger.log("ShareActivity onResume ", this);

        // Every resume starts the infinite 15 s rotation of the CD view anew.
        startRotation(cdImage);

        if (shareInProgress) {
            // Keeps re-showing the loading toast, and so the dialog after it, on every resume
            // while a share is still busy.
            showLoadingToast();
        }
        AudioPlayer.getInstance().resume();
    }

    /**
     * Builds the array used by the second tip's staggered pulse; the list stays empty in this
     * code, so the pulse has nothing to animate.
     */
    private ImageView[] collectImageViews() {
        ShareHelper.getInstance().isWechatInstalled();
        List<ImageView> imageList = new ArrayList<ImageView>();

        ImageView[] imagesArray = new ImageView[imageList.size()];

        for (int i = 0; i < imageList.size(); ++i) {
            imagesArray[i] = imageList.get(i);
        }

        return imagesArray;
    }

    /**
     * The toast is also posted to uiHandler so it can be cancelled after 2 seconds and replaced by
     * the bottom dialog; if the activity pauses first, onPause drops the message and no dialog
     * appears.
     */
    private void showLoadingToast() {
        Toast toast = Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_LONG);
        toast.show();
        Message msg = Message.obtain();
        msg.what = ShowToastType;
        msg.obj = toast;
        uiHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        enterImmersiveMode();
        SocialSdk.onPause(this);
        ActivityLogger.log("ShareActivity onPause", this);
        // Drops queued tip, hide and toast messages so none of them fire while the activity is in
        // the background.
        uiHandler.removeCallbacksAndMessages(null);
        if (tipPopup != null) {
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
        }
        AudioPlayer.getInstance().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
    }

    /**
     * If a CD image was saved to the app's private files under this name, it replaces the default
     * CD drawable on each resume; without the file the current image stays.
     */
    private void loadCdBackground() {
        File imgFile = getFileStreamPath("share_CD_bg.jpg");
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), null);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            cdImage.setImageDrawable(drawable);
        }
    }

    private void showCd() {
        cdImage.setVisibility(View.VISIBLE);
    }

    /**
     * Share buttons map to fixed channel codes and then go through the shared, rate-limited path
     * at the bottom of this method. The close, CD and picker cases return early, and all of them
     * do nothing while shareInProgress is true. Any other id leaves channel at -1, so nothing is
     * shared.
     */
    @Override
    public void onClick(View v) {
        int channel = -1;
        switch (v.getId()) {
            case R.id.btn_share:
            case R.id.img_share_bottom_system:
                channel = 5;
                break;
            case R.id.img_share_bottom_wechat:
                channel = 6;
                break;
            case R.id.img_share_bottom_wechat_timeline:
                channel = 7;
                break;
            case R.id.img_share_bottom_sina:
                channel = 8;
                break;
            case R.id.img_btn_close:
                if (!shareInProgress) {
                    // Before closing, reports the current share channel and source codes to
                    // ShareHelper.
                    int shareChannelCode = ShareCodes.toChannelCode(ShareConfig
                            .getShareChannel());
                    int shareFrom = ShareCodes.getSourceCode();

                    ShareHelper.getInstance().reportShareData(shareChannelCode,
                            shareFrom, 6355, 2);

                    finish();
                }
                return;
            case R.id.img_CD:
                if (!shareInProgress) {
                    initImagePicker();
                    imagePicker.openGallery();
                    // Opening the gallery from the CD counts as leaving the first-share path, so
                    // onDestroy will not reset the stored flag and onPhotoPicked will not queue
                    // the second tip.
                    firstShare = false;
                }
                return;
            case R.id.img_open_gallery:
                if (!shareInProgress) {
                    pickerPending = false;
                    initImagePicker();
                    imagePicker.openGallery();
                }
                return;
            case R.id.img_open_camera:
                if (!shareInProgress) {
                    pickerPending = false;
                    initImagePicker();
                    imagePicker.openCamera();
                }
                return;
            default:
                break;
        }

        long currentTime = System.currentTimeMillis();

        if (channel > 0) {
            // Debounce: a click is accepted only if more than clickIntervalMs has passed since the
            // last accepted one, so a fast double tap starts one share.
            if (currentTime - lastClickTime > clickIntervalMs) {
                lastClickTime = currentTime;
                // Registers the callback again before each share, so onShare reaches this activity
                // even if another screen took the callback over.
                ShareHelper.getInstance().setShareCallback(this);
                String score = NativeUtil.getScore();
                ShareHelper.getInstance().shareWithFallback(score, songName, null, channel);
                Log.d("cheng", "socialShare:" + ShareConfig.shareAddDiamond);
                // When the share-for-diamonds flag is set, the reward call is posted to the game
                // thread right after the share request, without waiting for the share's result.
                if (ShareConfig.shareAddDiamond) {
                    ThreadUtil.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("cheng", "ShareSuccessAddDiamondByChallengeMusic");
                            NativeUtil.ShareSuccessAddDiamondByChallengeMusic();
                        }
                    });
                }
            }
        }
    }

    /**
     * Every way of closing, including the early exit in onCreate, tells the game thread that the
     * share view is gone.
     */
    @Override
    public void finish() {
        super.finish();
        ThreadUtil.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                NativeUtil.onShareH5ViewClosed();
            }
        });
    }

    /**
     * Creates the picker once and reuses it, so onActivityResult can pass results to the same
     * instance that started the request.
     */
    private void initImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this);
            imagePicker.setListener(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * ShareHelper calls back here with the share data, and the share is run for the chosen channel
     * using this activity.
     */
    @Override
    public void onShare(ShareInfo shareInfo) {
        ShareHelper.getInstance().shareByChannel(this, shareInfo);
    }

    /**
     * Results go to both ShareHelper and the picker; each gets every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Detaches this activity from ShareHelper and clears the static diamond flag so the next share
     * screen starts without the reward unless it is set again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        ShareHelper.getInstance().setShareCallback(null);
        ShareHelper.getInstance().clearActivityResultListeners();
        if (firstShare) {
            SharedPrefs.putBoolean("key_is_first_shared", false);
        }
        shareInProgress = false;
        imagePicker = null;
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        ShareConfig.shareAddDiamond = false;
        Log.d("cheng", "onDestroy sShareAddDiamond" + ShareConfig.shareAddDiamond);
    }

    /**
     * A successful pick with a non-empty path replaces the CD image with the decoded file. Whether
     * or not the pick worked, a first-time sharer who has seen the first tip gets the second tip
     * 500 ms later and a fresh CD rotation.
     */
    @Override
    public void onPhotoPicked(boolean succ, String imagePath) {
        if (succ) {
            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, null);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                cdImage.setImageDrawable(drawable);
            }
        }
        if (firstShare && tipShown) {
            uiHandler.sendEmptyMessageDelayed(ShowTip2, 500);
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                startRotation(cdImage);
            }
        }
    }

    /**
     * The rank comes from the game's star level; initViews turns it into a badge.
     */
    private int getScoreRank() {
        return ThreadUtil.getStarLevel();
    }

    /**
     * Replaces any existing tip popup with a new wrap-content one holding the given text; the
     * caller still has to show it.
     */
    private void showTip(View popupView, String tip) {
        if (tipPopup != null) {
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = null;
        }
        tipPopup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        TextView tipContentView = popupView.findViewById(R.id.txt_popup_window_content);
        tipContentView.setText(tip);
        applyTypeface(tipContentView);
    }

    /**
     * Pulses a view twice: alpha 1 to 0.6 to 1 and scale 1 to 1.1 to 1, each 1500 ms long with one
     * repeat. When the set ends, PulseAnimatorListener may start the same pulse on the other
     * picker button.
     */
    @TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
    private void playPulse(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.6f, 1.0f);
            alpha.setRepeatCount(1);
            alpha.setRepeatMode(ValueAnimator.REVERSE);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
            scaleX.setRepeatCount(1);
            scaleX.setRepeatMode(ValueAnimator.RESTART);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);
            scaleY.setRepeatCount(1);
            scaleY.setRepeatMode(ValueAnimator.RESTART);

            set.setDuration(1500);
            set.playTogether(alpha, scaleX, scaleY);
            set.addListener(new PulseAnimatorListener(view));
            set.start();
        }
    }

    /**
     * Spins the view forever at one turn per 15 s with a linear interpolator, so the speed stays
     * even across each restart.
     */
    @TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
    private void startRotation(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int duration = 15000;
            // One rotation at a time: the one started before ends here.
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
            animator.setDuration(duration);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            rotationAnimator = animator;
        }
    }

    /**
     * Starts one StaggeredPulse per view, with start offsets spaced by gap so three rounds fit in
     * the 1500 ms duration. Example: 4 views give gap = 1500 / (3 * 3) = 166 ms; with one view or
     * none the divisor falls back to 3, giving 500.
     */
    private void playStaggeredPulse(ImageView[] views) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int times = 3;
            int duration = 1500;
            int gap = 0;
            float progress = 0.5f;
            gap = duration / ((views.length > 1 ? views.length - 1 : 1) * times);

            StaggeredPulse[] pulses = new StaggeredPulse[views.length];

            for (int i = 0; i < views.length; ++i) {
                pulses[i] = new StaggeredPulse(views[i], duration, i, gap, progress);
            }

            for (int i = 0, len = pulses.length; i < len; ++i) {
                pulses[i].start();
            }
        }
    }

    /**
     * Decodes only part of the background image to save memory. Default theme: the top-left 4/5 in
     * each direction, so a 1000x2000 image gives the rect (0, 0, 800, 1600). Holiday theme: x from
     * 50 to 38/40 of the width and y down to 32/40 of the height. On IOException the result is
     * null, and the stream is closed either way.
     */
    private Bitmap loadBackgroundBitmap() {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            if (xmasTheme) {
                inputStream = getAssets().open("res/UI/UIHoliday/bg_share_xmas.png");
            } else {
                inputStream = getAssets().open("res/UI/UIPlist/bg_share_star.png");
            }
            BitmapRegionDecoder bitmapRegionDecoder = null;
            if (xmasTheme) {
                int left = 50;
                int top = 0;
                bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
                int right = bitmapRegionDecoder.getWidth() * 38 / 40;
                int bottom = bitmapRegionDecoder.getHeight() * 32 / 40;
                Rect rect = new Rect(left, top, right, bottom);
                bitmap = bitmapRegionDecoder.decodeRegion(rect, new BitmapFactory.Options());
            } else {
                int left = 0;
                int top = 0;
                bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
                int right = bitmapRegionDecoder.getWidth() * 4 / 5;
                int bottom = bitmapRegionDecoder.getHeight() * 4 / 5;
                Rect rect = new Rect(left, top, right, bottom);
                bitmap = bitmapRegionDecoder.decodeRegion(rect, new BitmapFactory.Options());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }

        return bitmap;
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode; that flag exists only from
     * KitKat on, so older versions return early. It is called on resume, on pause and when the
     * bottom dialog closes, so the bars are hidden again after anything shows them.
     */
    private void enterImmersiveMode() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(8);
        view.setSystemUiVisibility(flag);
    }

    /**
     * Listens for the end of a picker button pulse and, while pickerPending is set, pulses the
     * other picker button, so the two buttons can take turns.
     */
    @TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
    class PulseAnimatorListener implements Animator.AnimatorListener {
        private View targetView;

        public PulseAnimatorListener(View view) {
            targetView = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (targetView != null) {
                switch (targetView.getId()) {
                    case R.id.img_open_gallery:
                        if (pickerPending) {
                            playPulse(cameraButton);
                        }
                        break;
                    case R.id.img_open_camera:
                        if (pickerPending) {
                            playPulse(galleryButton);
                        }
                    default:
                        break;
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

}
