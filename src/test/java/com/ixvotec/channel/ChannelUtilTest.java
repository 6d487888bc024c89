package com.ixvotec.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.prefs.SharedPrefsImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // As GameApp does at start-up.
        SharedPrefs.init(context, new SharedPrefsImpl(context, SharedPrefs.getPrefsName()));
    }

    @Test
    public void channelIdFallsBackToZeroAndIsStored() {
        assertEquals("0", ChannelUtil.getChannelId(context));
        assertEquals("0", SharedPrefs.getString("key_app_child_channel_id", ""));
    }

    @Test
    public void storedChannelIdIsReturned() {
        ChannelUtil.setChannelId("1234");
        assertEquals("1234", ChannelUtil.getChannelId(context));
    }
}
