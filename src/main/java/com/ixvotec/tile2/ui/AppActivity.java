/*
 * Hosts the game's GL view and passes each Android lifecycle callback on to the share, pay, social
 * and login services and, once the native game is loaded, to the ad plugins. onCreate runs
 * initServices, which finishes a duplicate activity, and then either calls initGame directly or
 * leaves it to onGameLoaded. gameReady gates the lifecycle dispatch to ad plugins and the back
 * key. onStop queues a native report for 30 s later, which onResume cancels, and starts
 * ReportService to reschedule notifications. Notification and deep-link intents become native
 * calls, and getCurrentActivity exposes the live instance through a weak reference.
 */
package com.ixvotec.tile2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.sdk.base.SdkInitializer;
import com.sdk.base.SdkSettings;
import com.sdk.base.social.SocialSdk;
import com.ixvotec.LifecycleManager;
import com.ixvotec.PlatformManager;
import com.ixvotec.login.LoginManager;
import com.ixvotec.login.QqLogin;
import com.ixvotec.login.WeChatLogin;
import com.ixvotec.ad.AdPlugin;
import com.ixvotec.ad.AdPluginFactory;
import com.ixvotec.channel.ChannelInfo;
import com.ixvotec.pay.PayAgentHolder;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.share.ShareInfo;
import com.ixvotec.sharebase.ShareLogger;
import com.ixvotec.sharebase.ShareManager;
import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.view.LoginDialog;
import com.ixvotec.tile2.ui.view.WeekGuideDialog;
import com.ixvotec.util.ActionRunner;
import com.ixvotec.util.ActivityLogger;
import com.ixvotec.util.AppInfoUtil;
import com.ixvotec.util.ConnectionChangedReceiver;
import com.ixvotec.util.DeviceInfo;
import com.ixvotec.util.ImagePicker;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ThreadUtil;
import com.ixvotec.util.UuidUtil;
import com.ixvotec.util.report.GLInfo;
import com.ixvotec.util.timetracker.Recorder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements PlatformManager.PlatformListener, ShareHelper.ShareCallback {

    /** 当前Activity的弱引用  */
    private static WeakReference<AppActivity> instanceRef = null;

    /** 是否析构，true表示在析构阶段  */
    private boolean destroyed = false;
    /** 第三方登录界面  */
    private LoginDialog dialog;
    /** 上报任务，onStop后30s后执行任务  */
    private Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by stopServices 30 s after onStop and removed in resumeServices, so it runs
            // only if the activity stays stopped that long. The native report itself then runs on
            // a ThreadUtil worker, not on the main thread.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    NativeUtil.reportTask();
                }
            });
        }
    };
    /** 主线程的handler  */
    private Handler handler = new Handler();
    private boolean pendingFlag = false;
    /** 标记Activity是否正在显示  */
    public boolean resumed = false;

    private boolean resumable = true;
    /** Native代码是否已经完全加载完毕  */
    private boolean gameReady = false;
    /** 声音服务  */
    private AudioManager audioManager;
    /**
     * Receives forwarded activity results only while non-null; onDestroy sets it back to null.
     */
    private ImagePicker activityResultHandler = null;
    private Cocos2dxGLSurfaceView glSurfaceView;
    
    /**
     * Background looper that initGame uses to apply the saved locale off the main thread. onCreate
     * starts it before initGame can post to it, and onDestroy quits it.
     */
    private HandlerThread umThread;
    private Handler umHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final boolean isHuaweiChannel = "yingyonghui".equals("huawei");

        if (isHuaweiChannel || DeviceInfo.isHuaweiDevice()) {
            PayAgentHolder.createInstance().onCreate(this);
        }

        super.onCreate(savedInstanceState);

        PlatformManager.getInstance().setPlatformListener(this);

        if (!isHuaweiChannel) {
            PayAgentHolder.createInstance().onCreate(this);
        }

        initServices();

        umThread = new HandlerThread("um_thread");
        umThread.start();
        umHandler = new Handler(umThread.getLooper());

        // With late loading, initGame runs from onGameLoaded instead. Until then gameReady stays
        // false and start/resume/pause/stop/destroy skip the ad plugins. A duplicate that
        // initServices finished gets no game.
        if (!GameApp.laterLoadEnabled && !isFinishing()) {
            initGame();
            gameReady = true;
        }
    }

    /**
     * Notification extras are handled before the duplicate check, so even a duplicate that
     * finishes at once still forwards its notification action or update check. Everything after
     * the check (weak instance, network receiver, audio focus, deep link) is set up only for the
     * activity that stays.
     */
    private void initServices() {
        handleNotificationIntent(this.getIntent());
        if (ShareManager.getInstance().getHandler() != null &&
                ShareManager.getInstance().getHandler().isDuplicate(this)) {
            ShareLogger.log("AppActivity",
                    "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
            finish();
        } else {

            if (ShareManager.getInstance().getHandler() != null) {
                ShareManager.getInstance().getHandler().attach(this);
            }
            LifecycleManager.getInstance().registerWeChat(WeChatLogin.getInstance());
            LifecycleManager.getInstance().registerLogin(WeChatLogin.getInstance());
            LifecycleManager.getInstance().registerCallback(new LifecycleManager.Callback() {
            });
            // Only a non-duplicate activity becomes the instance that getCurrentActivity returns
            // and that onDestroy recognises as the game activity.
            instanceRef = new WeakReference<AppActivity>(this);

            ConnectionChangedReceiver.register(networkListener);
            saveScreenSize();
            ThreadUtil.setRenderView(Cocos2dxGLSurfaceView.getInstance());
            ShareHelper.getInstance().setShareCallback(this);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested with a null listener, so focus changes caused by other apps are
            // not reported back here; onDestroy abandons the focus.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            handleUriIntent(getIntent());
        }
    }

    /**
     * 初始化游戏相关模块
     */
    private void initGame() {
        // The saved language and country are applied on umThread, so this may finish after the SDK
        // setup below has started. When nothing is stored, the defaults are zh and CN.
        umHandler.post(new Runnable() {
            @Override
            public void run() {
                String languageCode = SharedPrefs.getString("key_language_selected", "zh");
                String countryCode = SharedPrefs.getString("key_country_selected", "CN");
                AppInfoUtil.setLocale(GameApp.appContext, languageCode, countryCode);
            }
        });
        SocialSdk.setEnabled(true);
        SdkSettings.setChannel(ChannelInfo.getChannel(GameApp.appContext));
        SocialSdk.init(this);

        SdkInitializer.init(this);

        SdkSettings.setEnabled(true);

        // ads
        initAds();

        // Each plugin that initAds created gets init here, before any start or resume reaches it.
        for (AdPlugin adPlugin : adPlugins) {
            if (adPlugin != null) {
                adPlugin.init(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with Recorder.setStopTime in stopServices on each onStop.
        recordStartTime();

        // Skipped while the game is still loading; onGameLoaded later sends start and resume
        // itself.
        if (gameReady) {
            dispatchStart();
        }

        PayAgentHolder.createInstance().onStart(this);
    }

    private void recordStartTime() {
        Recorder.setStartTime(System.currentTimeMillis());
    }

    private void dispatchStart() {
        for (AdPlugin adPlugin : adPlugins) {
            if (adPlugin != null) {
                adPlugin.start(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeServices();
        if (gameReady) {
            dispatchResume();
        }

    }

    private void resumeServices() {
        if (ShareManager.getInstance().getHandler() != null) {
            ShareManager.getInstance().getHandler().resume();
        }
        SocialSdk.onResume(this);
        LoginManager.getInstance().onResume();
        // Resets the timestamp that onKeyUp checks, so the back key is ignored for 800 ms after
        // every resume.
        ShareHelper.getInstance().setLastShareTime(System.currentTimeMillis());
        PayAgentHolder.createInstance().onResume(AppActivity.this);
        // Cancels the report queued by stopServices. Coming back within 30 s of onStop means no
        // report is sent for that stop.
        handler.removeCallbacks(reportRunnable);
        ActivityLogger.log("AppActivity onResume", this);
        ShareHelper.getInstance().setShareCallback(this);
        hideSystemUi();
        ActionRunner.run(new ActionRunner.Action() {
            @Override
            public void execute() {
                NativeUtil.refreshSDKMessage();
            }
        });
        resumed = true;
        // resumed is already true when this runs, because the deferred actions are posted for a
        // later main-loop pass after the flag is set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ActionRunner.runDeferred();
            }
        });
        checkWechatPublicFlag();
    }

    private void dispatchResume() {
        for (AdPlugin adPlugin : adPlugins) {
            if (adPlugin != null) {
                adPlugin.resume(this);
            }
        }
    }

    @Override
    protected void onPause() {
        ActivityLogger.log("AppActivity onPause", this);
        super.onPause();
        pauseServices();

        if (gameReady) {
            dispatchPause();
        }

        // dispatchPause also clears this flag; this line covers the case where gameReady is still
        // false and dispatchPause is not called.
        resumed = false;

    }

    private void pauseServices() {
        if (ShareManager.getInstance().getHandler() != null) {
            ShareManager.getInstance().getHandler().pause();
        }
        PayAgentHolder.createInstance().onPause(this);
        SocialSdk.onPause(AppActivity.this);
    }

    private void dispatchPause() {
        for (AdPlugin adPlugin : adPlugins) {
            if (adPlugin != null) {
                adPlugin.pause(this);
            }
        }
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopServices();

        if (gameReady) {
            dispatchStop();
        }
    }

    private void stopServices() {
        if (ShareManager.getInstance().getHandler() != null) {
            ShareManager.getInstance().getHandler().stop();
        }
        PayAgentHolder.createInstance().onStop(AppActivity.this);
        this.handler.postDelayed(reportRunnable, 30 * 1000);
        ActivityLogger.log("AppActivity onStop", this);

        Recorder.setStopTime(System.currentTimeMillis());
        // Each stop asks ReportService to reschedule all notifications. If the service is not
        // running, this creates it, and its onCreate arms the report alarm.
        startReportService();

    }

    private void dispatchStop() {
        for (AdPlugin adPlugin : adPlugins) {
            if (adPlugin != null) {
                adPlugin.stop(this);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (ShareManager.getInstance().getHandler() != null) {
            ShareManager.getInstance().getHandler().restart();
        }
        PayAgentHolder.createInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that getCurrentActivity already returns null for the rest
        // of teardown.
        this.destroyed = true;
        super.onDestroy();
        if (ShareManager.getInstance().getHandler() != null) {
            ShareManager.getInstance().getHandler().destroy(this);
        }
        PayAgentHolder.createInstance().onDestroy(this);
        ConnectionChangedReceiver.unregister(this.networkListener);

        // Only the game activity itself clears these, not a duplicate that finished at once.
        boolean gameActivity = instanceRef != null && instanceRef.get() == this;
        if (gameActivity) {
            ShareHelper.getInstance().setShareCallback(null);
            ShareHelper.getInstance().clearActivityResultListeners();
        }
        activityResultHandler = null;

        // audioManager stays null when a duplicate activity finished during onCreate
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }

        if (gameReady) {
            dispatchDestroy();
        }

        // Quit unconditionally, because onCreate starts the thread for duplicates too.
        umThread.quit();
        if (gameActivity) {
            ActionRunner.cancel();
        }
    }

    private void dispatchDestroy() {
        for (AdPlugin adPlugin : adPlugins) {
            if (adPlugin != null) {
                adPlugin.destroy(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleNotificationIntent(intent);
        if (ShareManager.getInstance().getHandler() != null) {
            ShareManager.getInstance().getHandler().onNewIntent(intent);
        }
        PayAgentHolder.createInstance().onNewIntent(intent);
        handleUriIntent(intent);
    }

    /**
     * Late-loading path: loads the native game, runs initGame, then sends start and resume to the
     * ad plugins directly, because onStart and onResume skipped them while gameReady was false.
     * gameReady is set only after these calls, so lifecycle callbacks that arrive later dispatch
     * normally. The native end-of-load notice runs on a ThreadUtil worker.
     */
    public void onGameLoaded() {
        long now = System.currentTimeMillis();

        GameApp.getInstance().loadGame();

        initGame();

        dispatchStart();
        dispatchResume();
        gameReady = true;

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                NativeUtil.androidLoadedEnd();
            }
        });
    }

    /**
     * Handle uri intent for deep link functionality
     */
    private void handleUriIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        // Only URIs with the piano2 scheme are handled. The uuid query value is URI-decoded,
        // reduced to a user id by UuidUtil and sent to native. An absent or empty value at either
        // step ends the handling silently.
        if (uri != null && "piano2".equals(uri.getScheme())) {
            Log.d("AppLog", "receive piano2 scheme!");
            String encodedUuid = uri.getQueryParameter("uuid");
            String uuid = Uri.decode(encodedUuid);
            if (!TextUtils.isEmpty(uuid)) {
                String userId = UuidUtil.extractUserId(uuid);
                if (!TextUtils.isEmpty(userId)) {
                    NativeUtil.receiveFriendInviteUserIdOnGLThread(userId);
                }
            }
        }
    }

    /**
     * Filled by initAds inside initGame and empty until then, so every loop over it before the
     * game loads does nothing. Field initialisers run before onCreate, so the list already exists
     * at first use.
     */
    private List<AdPlugin> adPlugins = new ArrayList<AdPlugin>();

    private void initAds() {

        // A null result from the factory is simply not added, so the list may stay empty.
        AdPlugin adPlugin = AdPluginFactory.create(this, 2, null);
        if (adPlugin != null) {
            adPlugins.add(adPlugin);
        }

        if ("yingyonghui".equals("xiaomi")) {
            AdPlugin miAdPlugin = AdPluginFactory.create(this, 1, null);
            if (miAdPlugin != null) {
                adPlugins.add(miAdPlugin);
            }
        }
    }



    /**
     * Registered in initServices and unregistered in onDestroy. Each network type change is passed
     * to native on a ThreadUtil worker rather than on the calling thread.
     */
    ConnectionChangedReceiver.NetworkChangeListener networkListener = new ConnectionChangedReceiver.NetworkChangeListener() {
        @Override
        public void onNetworkChanged(final int networkType) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    NativeUtil.notifyNetWorkChange(networkType);
                }
            });
        }
    };

    /**
     * Stores width and height in pixels joined by x, for example 1080x1920. It writes only when
     * nothing is stored yet, so the display and orientation at the first launch decide the value
     * for good. ReportService.getScreenSize reads it back for its reports.
     */
    private void saveScreenSize() {
        if (TextUtils.isEmpty(SharedPrefs.getString("key_screen_display_size", null))) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            SharedPrefs.putString("key_screen_display_size",
                    String.valueOf(displayMetrics.widthPixels) + "x"
                            + String.valueOf(displayMetrics.heightPixels));
        }
    }

    /**
     * Runs on each resume. When ShareHelper marks a follow with a positive time, native is
     * notified only if more than 5 s have passed since then: returning after 8 s notifies,
     * returning after 3 s does not. Either way the flag, the time and the stored preference are
     * reset, so each follow is handled once.
     */
    private void checkWechatPublicFlag() {
        if (ShareHelper.wechatPublicFollowed && ShareHelper.wechatPublicFollowTime > 0) {
            if (System.currentTimeMillis() - ShareHelper.wechatPublicFollowTime > 5 * 1000) {
                NativeUtil.notifyAttentionWechatPulicOnGLThread();
            }
            ShareHelper.wechatPublicFollowed = false;
            ShareHelper.wechatPublicFollowTime = -1;
            SharedPrefs.putBoolean("key_open_wechat_public", false);
        }
    }

    /**
     * 判断是否正在结束
     */
    public boolean isDestroying() {
        return this.destroyed;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The last share time is set on every resume and every activity result, so a back press
        // 500 ms after returning gives false here and falls through to super.onKeyUp.
        boolean safeTime = System.currentTimeMillis()
                - ShareHelper.getInstance().getLastShareTime() > 800;
        if (keyCode == KeyEvent.KEYCODE_BACK && safeTime && resumed && gameReady) {
            // Ad plugins see the back key first, in list order, and the first one that returns
            // true consumes it. Otherwise native handles it, and the key counts as consumed either
            // way.
            for (int i = 0;i < adPlugins.size();i++) {
                AdPlugin adPlugin = adPlugins.get(i);
                if (adPlugin != null && adPlugin.handleBackPressed()) {
                    return true;
                }
            }

            NativeUtil.onBackKeyClicked();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to each listener in turn, whatever its request code. The share time is
        // reset here so that a back press right after returning is ignored for 800 ms.
        if (ShareManager.getInstance().getHandler() != null) {
            ShareManager.getInstance().getHandler().onActivityResult(requestCode, resultCode, data);
        }
        ShareHelper.getInstance().setLastShareTime(System.currentTimeMillis());
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        QqLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
        // This request code also triggers the native email callback with 1, after the listeners
        // above have run.
        if (2001 == requestCode) {
            NativeUtil.sendEmailCallbackOnGLThread(1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        hideSystemUi();

        // Bit sizes for red, green, blue, alpha, depth and stencil: a 565 colour buffer with no
        // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private void hideSystemUi() {
        // Runs only on API 19 and up, because the immersive sticky flag used below does not exist
        // earlier. It is re-applied on resume and whenever the window regains focus.
        if (Build.VERSION.SDK_INT > 18) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.GONE);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onShare(ShareInfo shareInfo) {
        ShareHelper.getInstance().shareByChannel(this, shareInfo);
    }

    /**
     * Returns null when the referenced activity has been collected, is finishing or is inside
     * onDestroy, and also when no non-duplicate activity has run initServices yet.
     */
    public static Activity getCurrentActivity() {
        if (instanceRef != null && instanceRef.get() != null
                && !instanceRef.get().isFinishing() && !instanceRef.get().isDestroying()) {
            return instanceRef.get();
        }
        return null;
    }

    private void handleNotificationIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // For notification launches, the extra fields are merged into the notify_data JSON. If
        // that string is missing or is not valid JSON, the exception is swallowed and the raw
        // value is passed on unchanged.
        boolean fromNotification = intent.getBooleanExtra("notification", false);
        if (fromNotification) {
            String notificationVersion = intent.getStringExtra("notification_version");
            int notifyCloudId = intent.getIntExtra("notify_cloud_id", 0);
            int action = intent.getIntExtra("notify_action", 0);
            int imgStyle = intent.getIntExtra("notify_img_style", 0);
            String data = intent.getStringExtra("notify_data");
            int textId = intent.getIntExtra("notify_text_id", 0);
            try {
                JSONObject json = new JSONObject(data);
                json.put("notification_version", notificationVersion);
                json.put("notify_cloud_id", notifyCloudId);
                json.put("notify_img_style", imgStyle);
                json.put("notify_text_id", textId);
                data = json.toString();
            } catch (Exception e) {
            }
            // An action of 0 (also the default when the extra is absent) dispatches nothing. Any
            // other action is handed to native on the GL thread together with the merged data.
            if (action != 0) {
                final int actionFinal = action;
                final String dataFinal = data;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeUtil.doNotificationAction(actionFinal, dataFinal);
                    }
                });
            }
        } else if (intent.getBooleanExtra("notification_update", false)) {
            // A launch from an update notification starts an update check and sets a native flag
            // instead.
            UpdateChecker.check(this, 2, 2, 51);
            NativeUtil.setNotifyUpdateFlag();
        }
    }


    @Override
    public void ReportGL(GL10 gl10) {
        // Copies the driver's GL version, vendor and renderer strings into the shared GLInfo.
        GLInfo.getInstance().setVersion(gl10.glGetString(GL10.GL_VERSION));
        GLInfo.getInstance().setVendor(gl10.glGetString(GL10.GL_VENDOR));
        GLInfo.getInstance().setRenderer(gl10.glGetString(GL10.GL_RENDERER));
    }

    /**
     * 登录点击展示界面
     */
    public void showMainDialog() {
        // Each call makes a new dialog and replaces the tracked one, so dismissDialog and
        // refreshDialog act only on the latest dialog.
        dialog = new LoginDialog(this);
        dialog.show();
    }

    public void showLoadingView() {
        // This dialog is kept in a local variable only, so nothing in this class can dismiss it
        // later.
        WeekGuideDialog dialog = new WeekGuideDialog(this);
        dialog.show();
    }

    /**
     * 关闭登录界面
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }
    }

    public void refreshDialog() {
        if (dialog != null) {
            dialog.dismissLoading();
        }
    }

    private void startReportService() {
        Intent intent = new Intent(getApplicationContext(), ReportService.class);
        // ReportService.onStartCommand routes this command to NotificationHelper.
        intent.putExtra("command_start_report", "command_schedule_all_notifications");
        startService(intent);
    }

}
