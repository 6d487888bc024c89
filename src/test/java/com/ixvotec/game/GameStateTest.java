/*
 * Checks the native bridge's game UI state. setGameUi stores a state that getGameUiState reads
 * back, and an unrecognised state (999) reads as -1. Entering 200 runs the login check, which
 * resets a stored login platform with no account (1001) to 0; entering 300 leaves it.
 */
package com.ixvotec.game;

import static org.junit.Assert.assertEquals;

import com.ixvotec.util.NativeInterface;
import com.ixvotec.util.SharedPrefs;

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
        // State 300 does not run the login check, so the stored platform is unchanged.
        assertEquals(1001, SharedPrefs.getInt("key_login_platform", -1));
        game.setGameUi(200);
        assertEquals(200, game.getGameUiState());
        // Entering 200 ran the check, and finding no account it reset the stored platform to 0.
        assertEquals(0, SharedPrefs.getInt("key_login_platform", -1));
        game.setGameUi(999);
        assertEquals(-1, game.getGameUiState());
    }
}
