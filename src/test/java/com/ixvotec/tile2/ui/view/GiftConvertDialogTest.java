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
import android.widget.EditText;
import android.widget.TextView;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.prefs.SharedPrefsImpl;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class GiftConvertDialogTest {
    private Application app;
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GameApp.appContext = app;
        SharedPrefs.init(app, new SharedPrefsImpl(app, SharedPrefs.getPrefsName()));
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    /** Opens the dialog as the game does, enters the code and taps OK; returns the dialog. */
    private Dialog redeem(String code) {
        Cocos2dxHelper.getNativeInterface().showGiftDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertFalse(gift.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) gift.findViewById(R.id.edt_convert_code)).setText(code);
        gift.findViewById(R.id.btn_ok).performClick();
        assertFalse(gift.isShowing());
        return gift;
    }

    /** Waits for the dialog that follows the server's answer. */
    private Dialog answerDialog(Dialog gift) throws InterruptedException {
        Dialog answer = ShadowDialog.getLatestDialog();
        for (long end = System.nanoTime() + 10000000000L; answer == gift && System.nanoTime() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            answer = ShadowDialog.getLatestDialog();
        }
        assertTrue(answer.isShowing());
        return answer;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutNetworkTheUserIsTold() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        redeem("SPRING");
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
                String code = exchange.getRequestURI().getQuery().replaceAll(".*cdkey=([^&]*).*", "$1");
                String body = "used".equals(code) ? "{\"exists\":true,\"used\":true}"
                        : "expired".equals(code) ? "{\"exists\":true,\"expired\":true}"
                        : "early".equals(code) ? "{\"exists\":true,\"started\":false}"
                        : "gift".equals(code) ? "{\"exists\":true,\"energies\":2,\"coins\":100,\"diamonds\":5}"
                        : "{\"exists\":false}";
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            assertEquals(app.getString(R.string.reuse_convert_code), text(answerDialog(redeem("used")), R.id.txt_msg));
            assertEquals(app.getString(R.string.convert_code_out_date), text(answerDialog(redeem("expired")), R.id.txt_msg));
            assertEquals(app.getString(R.string.invalid_convert_code), text(answerDialog(redeem("early")), R.id.txt_msg));
            assertEquals(app.getString(R.string.invalid_convert_code), text(answerDialog(redeem("none")), R.id.txt_msg));

            Dialog success = answerDialog(redeem("gift"));
            assertEquals(app.getString(R.string.convert_success), text(success, R.id.title_textview));
            assertEquals("x5", text(success, R.id.txt_add_diamonds));
            assertEquals("x100", text(success, R.id.txt_add_coins));
            assertEquals("x2", text(success, R.id.txt_add_energy));
            assertTrue(ShadowNativeUtil.calls.contains("modifyEnergy:true,2"));
            assertTrue(ShadowNativeUtil.calls.contains("modifyGold:true,100,gold_source_gift_convert"));
            assertTrue(ShadowNativeUtil.calls.contains("addDiamonds:1507,5"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
