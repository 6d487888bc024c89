package com.ixvotec.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixvotec.util.prefs.SharedPrefsImpl;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelRecordTest {

    @Test
    public void completedLevelIsReadFromTheEnginePrefs() {
        Context context = RuntimeEnvironment.getApplication();
        // The game's records, in the engine prefs GameApp set up: a short one and one with a bad id are skipped.
        new SharedPrefsImpl(context, Cocos2dxHelper.getSharedPreferenceName()).edit().putString("LevelRecord",
                "a@7@x@x@x*b@x@0@0@0@4*c@7@0@0@0@5*d@8@0@0@0@3").commit();

        assertTrue(LevelRecord.isCompletedLevel(7));
        assertFalse(LevelRecord.isCompletedLevel(8));
        assertFalse(LevelRecord.isCompletedLevel(9));
    }
}
