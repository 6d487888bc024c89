/*
 * Each test starts AppActivity, clears the shadow native log and triggers a native-interface call.
 * It idles the main looper so posted UI work runs, then reads the newest dialog, toast or window
 * view. The gift-code tests submit a code in the gift dialog. They either check the no-network
 * toast or run a local HTTP server set as the HTTP proxy. The server's reply decides which answer
 * dialog appears and which reward calls reach the game.
 */
package com.ixvotec.tile2.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.ShadowNativeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The gift code dialog, week guide, tips popup, loading toast and login reward toast the game opens. */
@RunWith(RobolectricTestRunner.class)
public class GameMessagesTest {
    private Application app;
    private ActivityController<AppActivity> game;
    private NativeInterface nativeInterface;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        nativeInterface = Cocos2dxHelper.getNativeInterface();
        // Reset after the activity is set up, so calls made during its startup are not counted.
        ShadowNativeUtil.reset();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the dialog as the game does, enters the code and taps OK; returns the dialog. */
    private Dialog submit(String code) {
        nativeInterface.showGiftDialog();
        // The dialog appears through posted work, so the looper is idled before the newest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog gift = ShadowDialog.getLatestDialog();
        // OK starts disabled while the code field is empty; entering text is expected to enable
        // it.
        assertFalse(gift.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) gift.findViewById(R.id.edt_convert_code)).setText(code);
        gift.findViewById(R.id.btn_ok).performClick();
        assertFalse(gift.isShowing());
        return gift;
    }

    /** Submits the code and waits for the dialog that shows the server's answer. */
    private View answerTo(String code) throws InterruptedException {
        Dialog gift = submit(code);
        // Starts as the gift dialog itself, so the loop below runs until a different dialog
        // becomes the newest.
        Dialog answer = gift;
        // Polls every 10 ms for up to 10 s (10,000,000,000 ns), idling the looper each time so the
        // answer, which arrives asynchronously, gets shown.
        for (long end = System.nanoTime() + 10000000000L; answer == gift && System.nanoTime() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            answer = ShadowDialog.getLatestDialog();
        }
        assertTrue(answer.isShowing());
        return answer.getWindow().getDecorView();
    }

    @Test
    public void withoutNetworkTheUserIsTold() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the submit must end in the
        // no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("SPRING");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.share_fb_have_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverAnswerIsShownAndRewardsGoToTheGame() throws Exception {
        // The gift server, reached through the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Takes the cdkey query value: for "a=1&cdkey=used&b=2" the regex leaves "used". A
                // query without cdkey is kept whole and gets the empty reply.
                String code = exchange.getRequestURI().getQuery().replaceAll(".*cdkey=([^&]*).*", "$1");
                // The reply depends on the code: already used, expired, not yet started, a gift of
                // 2 energy, 100 coins and 5 diamonds, or an empty object for any other code.
                String body = "used".equals(code) ? "{\"exists\":true,\"used\":true}"
                        : "expired".equals(code) ? "{\"exists\":true,\"expired\":true}"
                        : "early".equals(code) ? "{\"exists\":true,\"started\":false}"
                        : "gift".equals(code) ? "{\"exists\":true,\"energies\":2,\"coins\":100,\"diamonds\":5}"
                        : "{}";
                byte[] bytes = body.getBytes("UTF-8");
                // The length is given up front, so the body goes out with a fixed Content-Length.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        // Java's HTTP connections use these properties as their proxy, so whatever host the app
        // requests is answered by the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            assertEquals(app.getString(R.string.reuse_convert_code), text(answerTo("used"), R.id.txt_msg));
            assertEquals(app.getString(R.string.convert_code_out_date), text(answerTo("expired"), R.id.txt_msg));
            // A code whose start is still ahead is reported as invalid, not with a message of its
            // own.
            assertEquals(app.getString(R.string.invalid_convert_code), text(answerTo("early"), R.id.txt_msg));

            View success = answerTo("gift");
            assertEquals(app.getString(R.string.convert_success), text(success, R.id.title_textview));
            assertEquals("x5", text(success, R.id.txt_add_diamonds));
            assertEquals("x100", text(success, R.id.txt_add_coins));
            assertEquals("x2", text(success, R.id.txt_add_energy));
            // Each reward reaches the game as a native call with the amounts from the reply; the
            // diamonds call carries 1507 as its first argument.
            assertTrue(ShadowNativeUtil.calls.contains("modifyEnergy:true,2"));
            assertTrue(ShadowNativeUtil.calls.contains("modifyGold:true,100,gold_source_gift_convert"));
            assertTrue(ShadowNativeUtil.calls.contains("addDiamonds:1507,5"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void weekGuideShowsTheCloudRules() throws Exception {
        // The config file is written before init so init reads it; the HTML tags in the value must
        // be stripped in the shown rule text.
        FileWriter writer = new FileWriter(new File(app.getFilesDir(), "cloud_config.json"));
        writer.write("{\"2\": {\"section_weekly_notice\": \"<b>Play</b> the weekly songs\"}}");
        writer.close();
        CloudConfigManager.getInstance().init(app);
        // The week guide is opened by showLoadingView.
        nativeInterface.showLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play the weekly songs", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_rule_detail));
    }

    @Test
    public void tipsPopupShowsItsText() {
        nativeInterface.onWechatPublicRewardReceived();
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The tips popup is added straight to the window manager, not shown as a dialog or toast,
        // so it is read as the last view the shadow window manager holds.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(app.getString(R.string.get_wechat_reward_success), text(views.get(views.size() - 1), R.id.msg_toast_text));
    }

    @Test
    public void loadingToastShowsWhileALinkIsResolved() {
        // The link points to a local port, and the toast is checked right after the call returns.
        nativeInterface.openUrl("http://127.0.0.1:9/ad");
        assertEquals(true, LoadingToastView.isShowing());
        assertEquals(app.getString(R.string.message_tag_loading), text(ShadowToast.getLatestToast().getView(), R.id.loading_tv));
        // The toast state is static, so it is dismissed to keep it from leaking into other tests.
        LoadingToastView.dismiss();
    }

    @Test
    public void loadingToastEndsAfterItsTime() {
        LoadingToastView.show(10000, false, true);
        // Shown for 10000 ms; moving the looper's clock on by 10 s runs its timed dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertFalse(LoadingToastView.isShowing());
    }

    @Test
    public void loginRewardToastShowsTheCount() {
        nativeInterface.showLoginRewardToast(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text formats the count into the same string resource the toast uses.
        assertEquals(String.format(app.getString(R.string.login_first_reward_count), 3),
                text(ShadowToast.getLatestToast().getView(), R.id.txt_login_reward_count));
    }
}
