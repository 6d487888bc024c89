package com.ixvotec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ShadowNativeUtil;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    @Test
    public void uiStateIsReadBackAndEnteringHomeRunsTheLoginCheck() {
        NativeInterface game = Cocos2dxHelper.getNativeInterface();
        // A stored login whose platform holds no account.
        SharedPrefs.putInt("key_login_platform", 1001);
        game.setGameUi(300);
        assertEquals(300, game.getGameUiState());
        assertEquals(1001, SharedPrefs.getInt("key_login_platform", -1));
        game.setGameUi(200);
        assertEquals(200, game.getGameUiState());
        assertEquals(0, SharedPrefs.getInt("key_login_platform", -1));
        game.setGameUi(999);
        assertEquals(-1, game.getGameUiState());
    }

    @Test
    public void accountChangeChecksForUpdatesOnceTheMonitorIsReady() {
        ShadowNativeUtil.reset();
        AccountManager.getInstance().setAccountStateHandler(new AccountStateHandler());
        AccountStateMonitor monitor = AccountStateMonitor.getInstance();
        monitor.setReady(false);
        monitor.setState(AccountStateMonitor.AccountState.SIGNED_IN);
        assertFalse(ShadowNativeUtil.calls.contains("sendCheckUpdate:false"));
        monitor.setReady(true);
        monitor.setState(AccountStateMonitor.AccountState.SIGNED_OUT);
        assertTrue(ShadowNativeUtil.calls.contains("sendNotifyUpdate"));
        assertTrue(ShadowNativeUtil.calls.contains("sendCheckUpdate:false"));
    }
}
