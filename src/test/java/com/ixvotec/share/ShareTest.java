/*
 * Tests sharing from the running game activity. setUp sets Chinese, installs every ShareChannel's
 * package in the shadow package manager, loads the platform modules, starts AppActivity and clears
 * the recorded calls. Each share test starts a share through ShareHelper or the game's native
 * interface, then checks the started intent's target, text or picture. It then hands back an
 * activity result and reads the game's "shareCallback:type,code" call. The last tests cover a
 * share without network and how ShareConfig picks the link and preview.
 */
package com.ixvotec.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.ixvotec.game.LanguageManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Application app;
    private ActivityController<AppActivity> game;
    private AppActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before the activity starts, so the no-network toast is compared against text in the
        // same language.
        LanguageManager.getInstance().setLanguage(app, "zh", "CN");
        // Installing each channel's package makes the installed checks below, and the share
        // targets, find the apps.
        for (ShareChannel channel : ShareChannel.values()) {
            PackageInfo info = new PackageInfo();
            info.packageName = channel.getPackageName();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The platform modules load as GameApp loads them.
        ShareHelper.getInstance().isWechatInstalled();
        ShareHelper.getInstance().isQqInstalled();
        ShareHelper.getInstance().isSinaInstalled();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
        // Drops the calls AppActivity made while starting, so the checks see only share calls.
        ShadowNativeUtil.calls.clear();
    }

    /** The game activity ends, so the next test's is not taken for a second one. */
    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    /** Shares to the channel type, checks the app it started, and hands back the app's answer. */
    private Intent shareAndAnswer(int shareType, String packageName, int answer) {
        // Source 0 makes the link the share page with the uuid appended, as
        // linkAndPreviewFollowChannelAndSource shows.
        ShareConfig.shareSource = 0;
        ShareInfo info = new ShareInfo();
        info.setShareDescription("Come and play");
        info.configure(shareType, 2);
        ShareHelper.getInstance().shareByChannel(activity, info);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Channel apps may be targeted by component or only by package, so whichever is set is
        // compared.
        assertEquals(packageName, sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage());
        // The shared text is the description, a space, then the link the info resolved.
        assertEquals("Come and play " + info.getShareUrl(), sent.getStringExtra(Intent.EXTRA_TEXT));
        // Delivers the answer to the activity's result handling; the idle runs anything it posts
        // before the game's callback is read.
        shadowOf(activity).receiveResult(sent, answer, null);
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void weChatShareReportsWeChatsAnswer() {
        shareAndAnswer(6, "com.tencent.mm", Activity.RESULT_OK);
        // A RESULT_OK from WeChat is reported to the game as code 1.
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:6,1"));
    }

    @Test
    public void qqShareReportsQqsAnswer() {
        shareAndAnswer(10, "com.tencent.mobileqq", Activity.RESULT_CANCELED);
        // A cancelled QQ share is reported as code 2.
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:10,2"));
    }

    @Test
    public void weiboShareClosedAtOnceIsNotCountedAsShared() {
        shareAndAnswer(8, "com.sina.weibo", Activity.RESULT_OK);
        // For Weibo, an OK answer delivered right after the share still reports code 2.
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:8,2"));
    }

    @Test
    public void gamesPictureShareReachesMomentsAndItsCancelTheGame() {
        // Share type 7 from the game opens WeChat's timeline share screen, and a cancel from it
        // reaches the game as code 2.
        Cocos2dxHelper.getNativeInterface().shareWithPicture(7);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:7,2"));
    }

    /** The game shares its text and picture with the package; the app started gets both and takes the share. */
    private Intent shareWithPackage(String packageName, int platform) throws Exception {
        ShadowNativeUtil.supportShare = true;
        File picture = new File(app.getFilesDir(), "result.png");
        // Creates an empty picture file and takes away read access from others, so the permission
        // check below shows that the share made the file readable to the receiving app.
        new FileOutputStream(picture).close();
        picture.setReadable(false, false);
        Cocos2dxHelper.getNativeInterface().shareWithPackage(packageName, "Beat my score", picture.getPath(), platform);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Beat my score"));
        // The picture travels as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(Files.getPosixFilePermissions(picture.toPath()).contains(PosixFilePermission.OTHERS_READ));
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    @Test
    public void packageShareSendsTheGamesTextAndPictureToThatPackage() throws Exception {
        // WeChat is targeted by component.
        assertEquals("com.tencent.mm", shareWithPackage("com.tencent.mm", 6).getComponent().getPackageName());
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:6,1"));
    }

    @Test
    public void packageShareToAnotherAppSendsThatAppTheGamesTextAndPicture() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(info);
        // An app outside ShareChannel is targeted by package only, and the callback still reports
        // OK as 1 with the platform passed in.
        assertEquals("com.example.notes", shareWithPackage("com.example.notes", 5).getPackage());
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:5,1"));
    }

    @Test
    public void withoutNetworkTheUserIsToldAndTheGameGetsAFailedShare() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info means there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShareHelper.getInstance().shareByPackage("com.tencent.mm", "Come and play", null, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LanguageManager.getInstance().getString("share_fb_have_no_network"), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowNativeUtil.calls.contains("shareCallback:6,0"));
        // Without network the game gets code 0 and no app is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkAndPreviewFollowChannelAndSource() {
        ShareConfig.shareSource = 1;
        // With source 1, the link depends on the second argument: 2 gives the download page, 8
        // gives the add-friends page and 4 gives no link.
        assertEquals("http://downloads.example/download.html", ShareConfig.getShareUrl(6, 2));
        assertEquals("http://static.example/dttwt2/add_friends.html", ShareConfig.getShareUrl(6, 8));
        assertNull(ShareConfig.getShareUrl(6, 4));
        ShareConfig.shareSource = 0;
        assertEquals(ShareConfig.shareHtmlUrl + "?uuid=" + ShareConfig.getUuid(), ShareConfig.getShareUrl(6, 2));
        // A link stored under key_share_h5_url takes the place of the uuid-based page.
        SharedPrefs.putString("key_share_h5_url", "http://share.example/s/1");
        assertEquals("http://share.example/s/1", ShareConfig.getShareUrl(6, 2));
        // On the home share the preview is the stored one, else a fixed image; the report says which.
        new ShareInfo().configure(6, 2);
        SharedPrefs.putString("key_share_preview_image_url", "http://share.example/p.jpg");
        ShareInfo info = new ShareInfo();
        info.configure(6, 2);
        assertEquals("http://share.example/s/1", info.getShareUrl());
        // The calls were cleared in setUp, so the list shows exactly the two configure reports, in
        // order.
        assertEquals("[reportShareData:2,6351,0,0, reportShareData:2,6352,0,0]", ShadowNativeUtil.calls.toString());
    }
}
