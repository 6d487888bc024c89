/*
 * Robolectric tests of LoginDialog's phone-number login. They cover the input checks that refuse a
 * request with a toast and the daily limit of five verification-code requests. Each test opens the
 * dialog over a fresh AppActivity and clears the shadow native log. The helpers type into a field
 * or tap a button and return the newest toast text.
 */
package com.ixvotec.tile2.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.Button;
import android.widget.EditText;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.ThreadUtil;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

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
public class LoginDialogTest {
    private ActivityController<AppActivity> game;
    private AppActivity activity;
    private LoginDialog dialog;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
        dialog = new LoginDialog(activity);
        dialog.show();
        // Reset after the dialog is shown, so the log holds only the calls the test itself causes.
        ShadowNativeUtil.reset();
    }

    /** The game activity ends, so the next test's is not taken for a second one. */
    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    private void enter(int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    private String click(int button) {
        dialog.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emptyOrMalformedInputIsRefused() {
        // An empty number, a number in the wrong format and a code shorter than four digits each
        // get their own toast.
        assertEquals("请输入手机号", click(R.id.btn_get_verifycode));
        enter(R.id.edt_phone_num, "2380000000");
        assertEquals("您输入的手机号格式有误", click(R.id.btn_get_verifycode));
        enter(R.id.edt_phone_num, "13800000000");
        enter(R.id.edt_verify_code, "123");
        assertEquals("请输入四位验证码", click(R.id.btn_ok));
        // The number was valid but the code button was not tapped with it, so no code request may
        // have reached the game.
        assertFalse(ShadowNativeUtil.calls.contains("getPhoneCode:13800000000"));
    }

    @Test
    public void codeRequestsGoToTheGameFiveADay() throws InterruptedException {
        enter(R.id.edt_phone_num, "13800000000");
        // Five taps use up the day's limit: the last shows the limit toast and disables the
        // button.
        for (int i = 0; i < 5; i++) {
            click(R.id.btn_get_verifycode);
        }
        assertEquals("今日验证已达上限", ShadowToast.getTextOfLatestToast());
        Button sendCode = (Button) dialog.findViewById(R.id.btn_get_verifycode);
        assertFalse(sendCode.isEnabled());
        // The requests reach the game off the UI thread, one after another.
        final CountDownLatch done = new CountDownLatch(1);
        // ThreadUtil runs its tasks one after another, so once this empty task has run, the queued
        // code requests have run too.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await();
        // Exactly five requests, one per tap, reached the game.
        assertEquals(5, Collections.frequency(ShadowNativeUtil.calls, "getPhoneCode:13800000000"));
        // The limit holds for a dialog opened later the same day.
        assertFalse(new LoginDialog(activity).findViewById(R.id.btn_get_verifycode).isEnabled());
    }
}
