/*
 * Checks ChannelUtil's channel id. With nothing stored it answers "0" and also stores "0" under
 * key_app_child_channel_id; after setChannelId the new value is returned.
 */
package com.ixvotec.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixvotec.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    @Test
    public void channelIdFallsBackToZeroAndIsStoredThenTheStoredOneIsReturned() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0", ChannelUtil.getChannelId(context));
        // Reads the prefs directly to prove that getChannelId wrote the fallback, not only
        // returned it.
        assertEquals("0", SharedPrefs.getString("key_app_child_channel_id", ""));
        ChannelUtil.setChannelId("1234");
        assertEquals("1234", ChannelUtil.getChannelId(context));
    }
}
