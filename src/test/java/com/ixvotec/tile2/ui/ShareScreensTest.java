/*
 * Robolectric tests of the screens the game opens to share a result: the result share screen, the
 * channel sheet and the spring red-packet share. setUp sets the language to zh-CN, installs a
 * package for every share channel and starts AppActivity. It then seeds the shadow native layer
 * and the engine prefs with a last result. Each test calls the native interface, takes the
 * activity intent AppActivity started and builds the target screen from it. tearDown closes the
 * game activity after every test.
 */
package com.ixvotec.tile2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.ixvotec.game.LanguageManager;
import com.ixvotec.share.ShareChannel;
import com.ixvotec.share.ShareConfig;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.view.ScoreRankView;
import com.ixvotec.tile2.ui.view.ShareBottomDialog;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.ShadowNativeUtil;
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {
    private Application app;
    /**
     * The game activity; its shadow supplies the intents that open the share screens.
     */
    private ActivityController<AppActivity> game;
    private NativeInterface nativeInterface;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LanguageManager.getInstance().setLanguage(app, "zh", "CN");
        // One fake installed package per share channel, so each channel's package lookup finds it.
        for (ShareChannel channel : ShareChannel.values()) {
            PackageInfo info = new PackageInfo();
            info.packageName = channel.getPackageName();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Called once the packages are installed and before the game activity starts; its return
        // value is not used.
        ShareHelper.getInstance().isWechatInstalled();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        nativeInterface = Cocos2dxHelper.getNativeInterface();
        // Reset after the game activity is set up, so its startup calls leave the log and the
        // values set below are not cleared.
        ShadowNativeUtil.reset();
        // The game's last result: song 12 played to two stars.
        ShadowNativeUtil.songName = "Little Star";
        ShadowNativeUtil.score = "98";
        // Share mode 12 matches the 12 in the record string below.
        ShareConfig.shareMode = 12;
        // The record is '@'-separated; its second field holds 12 and its last holds 2. commit
        // writes it synchronously, so the screens read it.
        new SharedPrefsImpl(app, Cocos2dxHelper.getSharedPreferenceName()).edit()
                .putString("LevelRecord", "r@12@0@0@0@2").commit();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    private ShareActivity openShareScreen() {
        // Makes the game activity start ShareActivity; the started intent is used to build and set
        // up that screen.
        nativeInterface.shareFromHome(1);
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ShareActivity.class, started).setup().get();
    }

    private static String packageOf(Intent sent) {
        // An explicit intent names its target package in its component, an implicit one only
        // through setPackage, so both places are checked.
        return sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage();
    }

    @Test
    public void shareScreenShowsTheResultAndItsButtonShares() {
        ShareActivity screen = openShareScreen();
        assertEquals("Little Star", ((TextView) screen.findViewById(R.id.txt_song_name)).getText().toString());
        assertEquals("98", ((TextView) screen.findViewById(R.id.txt_game_score)).getText().toString());
        ScoreRankView rank = (ScoreRankView) screen.findViewById(R.id.score_rank_view);
        int star = screen.getResources().getDrawable(R.drawable.icon_star).getIntrinsicWidth();
        // The rank view must be exactly two star icons wide, one icon per star in the seeded
        // record.
        assertEquals(2 * star, rank.getMeasuredWidth());

        screen.findViewById(R.id.btn_share).performClick();
        // The share button opens a system chooser; the text to share sits in the intent carried in
        // EXTRA_INTENT.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent shared = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Little Star"));
    }

    @Test
    public void channelChosenInTheSheetRunsTheShare() {
        ShareActivity screen = openShareScreen();
        // The sheet the screen shows while a share is under way.
        ShareBottomDialog sheet = new ShareBottomDialog(screen, screen);
        sheet.show();
        // Tapping WeChat closes the sheet and starts an activity aimed at the WeChat package.
        sheet.findViewById(R.id.img_share_bottom_wechat).performClick();
        assertEquals(false, sheet.isShowing());
        assertEquals("com.tencent.mm", packageOf(shadowOf(screen).getNextStartedActivity()));
    }

    /** Each screen spins its CD once however often it resumes, and stops it when closed. */
    @Test
    public void shareScreensSpinOneCdUntilClosed() {
        nativeInterface.shareFromHome(1);
        assertOneSpinUntilClosed(Robolectric.buildActivity(ShareActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup());
        SharedPrefs.putBoolean("key_is_first_shared", false);
        nativeInterface.openSpringShare(1);
        assertOneSpinUntilClosed(Robolectric.buildActivity(SpringShareActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup());
    }

    private static void assertOneSpinUntilClosed(ActivityController<?> screen) {
        // Reads the global animation count: the first pause and resume start the spin, a second
        // pair must add none, and destroying the screen must bring the count back to where it
        // began.
        int before = AnimationHandler.getAnimationCount();
        screen.pause().resume();
        int spinning = AnimationHandler.getAnimationCount();
        screen.pause().resume();
        assertEquals(spinning, AnimationHandler.getAnimationCount());
        screen.pause().stop().destroy();
        assertEquals(before, AnimationHandler.getAnimationCount());
    }

    @Test
    public void springShareSharesAndTellsTheGameTheRedPacketWasSent() throws Exception {
        nativeInterface.openSpringShare(1);
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        ActivityController<SpringShareActivity> spring =
                Robolectric.buildActivity(SpringShareActivity.class, started).setup();
        SpringShareActivity screen = spring.get();
        String bless = ((TextView) screen.findViewById(R.id.txt_bless_sentences)).getText().toString();
        // The blessing shown must be one of the entries of bless_sentences_array.
        assertTrue(Arrays.asList(screen.getResources().getStringArray(R.array.bless_sentences_array)).contains(bless));

        ((TextView) screen.findViewById(R.id.edt_send_bless_to)).setText("Happy new year");
        screen.findViewById(R.id.btn_share).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm", packageOf(sent));
        // The shared text starts with the typed greeting and then the song name seeded in setUp.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Happy new year Come and play Little Star"));

        // Back from WeChat after more than two seconds: the packet counts as sent.
        spring.pause().stop();
        Thread.sleep(2100);
        spring.restart().start().resume();
        // The notification arrives asynchronously, so the log is polled every 10 ms for up to 5 s
        // (5,000,000,000 ns) before the final check.
        for (long end = System.nanoTime() + 5000000000L;
                !ShadowNativeUtil.calls.contains("notifySendRedPacketSuccess:true") && System.nanoTime() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(ShadowNativeUtil.calls.contains("notifySendRedPacketSuccess:true"));
    }
}
