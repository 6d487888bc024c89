package com.ixvotec.tile2.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.prefs.SharedPrefsImpl;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** The week guide, tips popup, loading toast and login reward toast the game opens. */
@RunWith(RobolectricTestRunner.class)
public class GameMessagesTest {
    private Application app;
    private ActivityController<AppActivity> game;
    private NativeInterface nativeInterface;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GameApp.appContext = app;
        SharedPrefs.init(app, new SharedPrefsImpl(app, SharedPrefs.getPrefsName()));
        game = Robolectric.buildActivity(AppActivity.class).setup();
        nativeInterface = Cocos2dxHelper.getNativeInterface();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void weekGuideShowsTheCloudRules() throws Exception {
        FileWriter writer = new FileWriter(new File(app.getFilesDir(), "cloud_config.json"));
        writer.write("{\"2\": {\"section_weekly_notice\": \"<b>Play</b> the weekly songs\"}}");
        writer.close();
        CloudConfigManager.getInstance().init(app);
        nativeInterface.showLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play the weekly songs", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_rule_detail));
    }

    @Test
    public void tipsPopupShowsItsText() {
        nativeInterface.onWechatPublicRewardReceived();
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(app.getString(R.string.get_wechat_reward_success), text(views.get(views.size() - 1), R.id.msg_toast_text));
    }

    @Test
    public void loadingToastShowsWhileALinkIsResolved() {
        nativeInterface.openUrl("http://127.0.0.1:9/ad");
        assertEquals(true, LoadingToastView.isShowing());
        assertEquals(app.getString(R.string.message_tag_loading), text(ShadowToast.getLatestToast().getView(), R.id.loading_tv));
        LoadingToastView.dismiss();
    }

    @Test
    public void loginRewardToastShowsTheCount() {
        nativeInterface.showLoginRewardToast(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format(app.getString(R.string.login_first_reward_count), 3),
                text(ShadowToast.getLatestToast().getView(), R.id.txt_login_reward_count));
    }
}
