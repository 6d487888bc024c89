package com.ixvotec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.ShadowNativeUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private ActivityController<AppActivity> controller;

    /** The game activity ends, so the next test's is not taken for a second one. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void adShowsOnlyWhenLoadedAndBackClosesItBeforeTheGame() {
        ShadowNativeUtil.reset();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // The default network's ad has loaded; the back key's guard time after resuming is past.
        shadowOf(Looper.getMainLooper()).idle();
        ShareHelper.getInstance().setLastShareTime(System.currentTimeMillis() - 1000);
        NativeInterface game = Cocos2dxHelper.getNativeInterface();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        assertTrue(game.isAdReady(2, 0, 0));
        game.showAd(2, 0, 0);
        assertEquals(views + 1, content.getChildCount());
        assertFalse(game.isAdReady(2, 0, 0));

        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(views, content.getChildCount());
        assertFalse(ShadowNativeUtil.calls.contains("backKeyClicked"));

        // The next ad has not loaded yet: nothing is shown, and back goes to the game.
        game.showAd(2, 0, 0);
        assertEquals(views, content.getChildCount());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertTrue(ShadowNativeUtil.calls.contains("backKeyClicked"));
    }
}
