/*
 * Starts GameApp and then AppActivity from the intents that open it. It checks the lifecycle, the
 * deep links, the notification taps and the native bridge through ShadowNativeUtil's recorded
 * calls and Robolectric's shadows. ShadowPayHolder puts a recording agent in the holder's WeChat
 * slot, and that agent appends lifecycle steps to the static paySteps. setUp clears the shared
 * static state, start builds the activity through setup and idles the main looper, and tearDown
 * finishes whatever activity is still open.
 */
package com.ixvotec.tile2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixvotec.cloud.CloudConfigScheduler;
import com.ixvotec.game.update.util.UpdatePrefs;
import com.ixvotec.notification.NotificationHelper;
import com.ixvotec.pay.AbsPayAgentHolder;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.NetworkUtil;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.UuidUtil;
import com.ixvotec.webview.ui.WebViewActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The program as it starts: GameApp, then AppActivity from the intent that opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProgramStartTest.ShadowPayHolder.class)
public class ProgramStartTest {
    /**
     * Static so that the agent made in the static shadow can record into it; setUp empties it for
     * each test.
     */
    private static final List<String> paySteps = new ArrayList<String>();

    /** The build offers no third agent: in its slot a recording one sees what the holder hands on. */
    @Implements(AbsPayAgentHolder.class)
    public static class ShadowPayHolder {
        /**
         * Pay and new-intent calls are ignored; only lifecycle steps are recorded.
         */
        @Implementation
        protected PayAgent getXMWechatPay() {
            return new PayAgent() {
                public void pay(String id, int count, PayCallback callback) { }
                public void onCreate(Activity a) { paySteps.add("create"); }
                public void onStart(Activity a) { paySteps.add("start"); }
                public void onResume(Activity a) { paySteps.add("resume"); }
                public void onRestart(Activity a) { paySteps.add("restart"); }
                public void onPause(Activity a) { paySteps.add("pause"); }
                public void onStop(Activity a) { paySteps.add("stop"); }
                public void onDestroy(Activity a) { paySteps.add("destroy"); }
                public void onNewIntent(Intent i) { }
            };
        }
    }

    private Application app;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        paySteps.clear();
        ShadowNativeUtil.calls.clear();
        // Each test is a new process: no scheduler kept from an earlier test's application.
        ReflectionHelpers.setStaticField(CloudConfigScheduler.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed the activity itself.
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    private AppActivity start(Intent intent) {
        // setup runs create, start and resume; the idle then runs what those posted.
        game = Robolectric.buildActivity(AppActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return game.get();
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void startShowsTheGameAndTellsPayAndSocialEachStep() {
        assertTrue(app instanceof GameApp);
        assertEquals(AppActivity.class.getName(), launcher().getComponent().getClassName());
        AppActivity activity = start(launcher());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The activity is destroyed here so that paySteps holds the whole lifecycle; game is set
        // to null so that tearDown does not destroy it again.
        game.pause().stop().destroy();
        game = null;
        assertEquals("[create, start, resume, pause, stop, destroy]", paySteps.toString());
        List<String> social = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SocialSdk")) {
            social.add(item.msg);
        }
        // The social SDK log shows init, onResume and onPause, and no entry for stop or destroy.
        assertEquals("[init AppActivity, onResume AppActivity, onPause AppActivity]", social.toString());
    }

    @Test
    public void backGoesToTheGameOnceBackFromAShareIsPast() {
        AppActivity activity = start(launcher());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Just resumed, as after a share: the stray back is not the game's.
        game.pause().resume();
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // A back press so soon after the resume is not handed to the game.
        assertFalse(ShadowNativeUtil.calls.contains("backKeyClicked"));
        // The 800 ms since that resume are past.
        ShareHelper.getInstance().setLastShareTime(System.currentTimeMillis() - 1000);
        // Once the window has passed, back is consumed and handed to the game.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertTrue(ShadowNativeUtil.calls.contains("backKeyClicked"));
    }

    @Test
    public void inviteLinkHandsTheUserIdToTheGame() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("piano2://invite?uuid=" + UuidUtil.encode("10086")));
        // The manifest resolves the piano2 link to AppActivity.
        assertEquals(AppActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(link);
        assertTrue(ShadowNativeUtil.calls.contains("receiveFriendInviteUserId:10086"));
    }

    @Test
    public void notificationTapHandsItsActionAndDataToTheGame() throws Exception {
        NotificationHelper.getInstance().showNotification(7, "New song", "Play it now",
                "{\"notification_action\": 3, \"song\": 12}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The activity starts from the intent saved in the notification's tap PendingIntent.
        start(shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent());
        String prefix = "doNotificationAction:3,";
        // The tap's action is checked against the last recorded call.
        String call = ShadowNativeUtil.calls.get(ShadowNativeUtil.calls.size() - 1);
        assertTrue(call, call.startsWith(prefix));
        JSONObject data = new JSONObject(call.substring(prefix.length()));
        assertEquals(12, data.getInt("song"));
        // The data the game gets carries notify_img_style 1, which the posted JSON did not have.
        assertEquals(1, data.getInt("notify_img_style"));
    }

    @Test
    public void bridgeAnswersTheGameAndHandsItsCallsOn() throws Exception {
        AppActivity activity = start(launcher());
        NativeInterface bridge = Cocos2dxHelper.getNativeInterface();

        String uuid = bridge.getUuid();
        // A 36-character id that stays the same across calls.
        assertEquals(36, uuid.length());
        assertEquals(uuid, bridge.getUuid());
        assertEquals("com.ixvotec.tiles2", bridge.getPackageName());
        assertEquals("0", bridge.getChannelId());
        assertEquals("yingyonghui", bridge.getChannelName());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(String.valueOf(NetworkUtil.NETWORK_WIFI), bridge.getNetworkState());
        // The width and height must match the size stored at startup, in the form "WxH".
        assertEquals(SharedPrefs.getString("key_screen_display_size", null),
                bridge.getScreenWidth() + "x" + bridge.getScreenHeight());
        int bucket = bridge.getDeviceBucket();
        assertTrue(bucket >= 0 && bucket <= 9);

        // Phone config: the shipped asset, until the cloud has a newer one.
        assertEquals(1, bridge.getPhoneConfigVersion(bridge.getPhoneConfig()));
        FileWriter writer = new FileWriter(new File(app.getFilesDir(), "cloud_config.json"));
        writer.write("{\"version\": \"4\", \"2\": {\"section_common\": {\"phone_cfg_version\": 2}}}");
        writer.close();
        bridge.refreshCloudConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, bridge.getPhoneConfigVersion(bridge.getPhoneConfig()));

        // A China Mobile purchase: the order server's name is this machine, where nothing listens,
        // so the agent fails and the game hears so.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        // Code 9 is the same failure channel the 46000 agent reports in CarrierPayTest.
        bridge.doPay(3, "diamond_004");
        // Advances the looper clock 50 ms and sleeps 50 ms of real time, up to 400 rounds, until
        // the failure callback arrives.
        for (int i = 0; i < 400 && !ShadowNativeUtil.calls.contains("payCallback:0,9"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(ShadowNativeUtil.calls.contains("payCallback:0,9"));

        // Type 5 opens the system chooser, for both a plain share and a picture share.
        bridge.share(5);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        bridge.shareWithPicture(5);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        bridge.login(1001);
        shadowOf(Looper.getMainLooper()).idle();
        // No WeChat package is installed in this test, so login 1001 ends in the not-installed
        // toast.
        assertEquals(app.getString(R.string.wechat_not_install), ShadowToast.getTextOfLatestToast());

        bridge.scheduleNotification(2000, "New song", "Play it now", "{}", "2030-01-01/20:00:00", 0);
        Intent fired = null;
        // Other alarms may already be set, so the one whose notification_id is 2000 is picked out;
        // if none matches, fired stays null and the check throws.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("notification_id", -1) == 2000) {
                fired = intent;
            }
        }
        assertEquals(ReportService.class.getName(), fired.getComponent().getClassName());

        final String[] query = {null};
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query[0] = exchange.getRequestURI().getQuery();
                // A status with length -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        // Points the update check at the local server, so the request's query can be captured.
        UpdatePrefs.getInstance(app).putString("update_server_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/check");
        bridge.checkUpdate(false);
        // Waits up to 200 × 50 ms = 10 s for the request to arrive.
        for (int i = 0; i < 200 && query[0] == null; i++) {
            Thread.sleep(50);
        }
        // The server is stopped before the assert, so a failed check does not leave it running.
        server.stop(0);
        assertTrue(query[0], query[0].contains("package=com.ixvotec.tiles2"));

        bridge.openWebView("https://example.com/help");
        shadowOf(Looper.getMainLooper()).idle();
        // The web view is started from the application, so it is looked for on the application's
        // shadow rather than the activity's.
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
