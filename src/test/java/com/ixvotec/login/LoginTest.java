/*
 * Tests LoginManager and the native bridge's login calls with a real AppActivity. Platform apps
 * are "installed" as bare PackageInfo entries. A login starts an activity in that app's package,
 * and answerLogin feeds back a result carrying an access token. Idling the main looper for 30
 * seconds shows whether the login-timeout toast appears. The last test checks the window of crown
 * ranks getNeighbors picks around a player.
 */
package com.ixvotec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
public class LoginTest {
    private Application app;
    private ActivityController<AppActivity> game;
    private AppActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The platform modules load as GameApp loads them.
        ShareHelper.getInstance().isWechatInstalled();
        ShareHelper.getInstance().isQqInstalled();
        // setup() takes the activity through create, start and resume, so logins start from a
        // resumed activity.
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
    }

    /** The game activity ends, so the next test's is not taken for a second one. */
    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Makes the package show up as installed to the package manager, which the login's app
        // checks then see.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The platform app started for the login answers it with the account's token. */
    private void answerLogin(String packageName, String token) {
        // Takes the intent the login started and checks it went to the platform's package before
        // answering it.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(packageName, sent.getPackage());
        // RESULT_OK with an access_token extra is delivered to the activity as the platform app's
        // answer.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("access_token", token));
    }

    @Test
    public void weChatLoginWithoutWeChatOnlyTellsTheUser() {
        // Platform 1001 is the WeChat login. With no com.tencent.mm installed it shows the
        // wechat_not_install toast and starts nothing.
        LoginManager.getInstance().login(activity, 1001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weChatLoginAnsweredByWeChatLogsTheAccountIn() {
        install("com.tencent.mm");
        LoginManager.getInstance().login(activity, 1001);
        answerLogin("com.tencent.mm", "wx-token");
        assertTrue(LoginManager.getInstance().isLoggedIn(1001));
        // The access token returned becomes the account's user id.
        assertEquals("wx-token", LoginManager.getInstance().getUserId(1001));
        // The game tells the login its result came back, so no timeout follows.
        Cocos2dxHelper.getNativeInterface().notifyLoginResult(1001);
        // Thirty seconds is enough for the timeout toast to appear here, so its absence shows
        // notifyLoginResult cancelled the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertNotEquals(app.getString(R.string.login_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginWithNoAnswerTimesOut() {
        install("com.tencent.mm");
        LoginManager.getInstance().login(activity, 1001);
        // With no answer and no notifyLoginResult, the same 30 seconds bring the timeout toast and
        // the account stays logged out.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.login_timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().isLoggedIn(1001));
    }

    @Test
    public void logoutResetsTheStoredPlatformAndDropsAPendingLogin() {
        install("com.tencent.mm");
        LoginManager.getInstance().login(activity, 1001);
        // Stored after the login starts, so the 0 read later comes from logout's reset.
        SharedPrefs.putInt("key_login_platform", 1001);
        LoginManager.getInstance().logout(1001);
        assertFalse(LoginManager.getInstance().isLoggedIn(1001));
        assertEquals(0, SharedPrefs.getInt("key_login_platform", -1));
        // The login left unanswered before the logout shows no timeout afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertNotEquals(app.getString(R.string.login_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginFromTheGameGoesToQqAndReachesTheGame() {
        // Both apps are installed, so the QQ package on the intent shows the platform id chose it,
        // not which app happened to be present.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // Clears the recorded native calls, so the callback checked below comes from this login.
        ShadowNativeUtil.reset();
        NativeInterface bridge = Cocos2dxHelper.getNativeInterface();
        bridge.login(1003);
        answerLogin("com.tencent.mobileqq", "qq-token");
        shadowOf(Looper.getMainLooper()).idle();
        // The game receives loginCallback with platform 1003, 0 and the token as its arguments.
        assertTrue(ShadowNativeUtil.calls.contains("loginCallback:1003,0,qq-token"));
        assertTrue(bridge.isTencentNotSilentTokenValid(1003));
        // A successful login stores its platform as the login platform.
        assertEquals(1003, SharedPrefs.getInt("key_login_platform", 0));
        // Logging out forgets the QQ account too.
        bridge.logout(1003);
        assertFalse(bridge.isTencentNotSilentTokenValid(1003));
    }

    @Test
    public void neighborsAreTheWindowAroundThePlayer() {
        // Five entries with crowns falling from 9 to 1 in list order.
        List<RankEntry> ranks = LoginManager.getInstance().parseCrownRanks("{\"rank_list\":["
                + "{\"fbid\":\"a\",\"crown\":9},{\"fbid\":\"b\",\"crown\":7},{\"fbid\":\"c\",\"crown\":5},"
                + "{\"fbid\":\"d\",\"crown\":3},{\"fbid\":\"e\",\"crown\":1}]}");
        // "A" gets the first three, as a player at the top does. An id in the middle gets one
        // neighbor on each side, the last id gets the final three, and an id not in the list gets
        // an empty list.
        assertEquals("[a, b, c]", ids(LoginManager.getInstance().getNeighbors("A", ranks)));
        assertEquals("[b, c, d]", ids(LoginManager.getInstance().getNeighbors("c", ranks)));
        assertEquals("[c, d, e]", ids(LoginManager.getInstance().getNeighbors("e", ranks)));
        assertEquals("[]", ids(LoginManager.getInstance().getNeighbors("x", ranks)));
        // Entries keep the order of the JSON, so the third is c with 5 crowns.
        assertEquals(5, ranks.get(2).crown);
    }

    private static String ids(List<RankEntry> entries) {
        StringBuilder builder = new StringBuilder("[");
        for (RankEntry entry : entries) {
            // A separator goes in only once the builder holds more than "[", so the first id has
            // none before it.
            builder.append(builder.length() > 1 ? ", " : "").append(entry.fbid);
        }
        return builder.append("]").toString();
    }
}
