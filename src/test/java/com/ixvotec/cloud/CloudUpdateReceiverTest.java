/*
 * Checks that a cloud config refresh in the main process makes CloudUpdateReceiver copy values
 * into SharedPrefs. section_common's cloud_key_pay_open goes to key_pay_open, and
 * section_ad_new_cn's control_ads string goes to key_ad_new_cn. The receiver is created anew for
 * this application, then the config file is written, then the refresh runs.
 */
package com.ixvotec.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.ixvotec.util.SharedPrefs;
import com.ijinshan.cloudconfig.core.CloudConfigClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CloudUpdateReceiverTest {

    @Test
    public void updateInMainProcessCachesPaySwitchAndAdConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered with this test's application, not an earlier one's.
        ReflectionHelpers.setStaticField(CloudUpdateReceiver.class, "instance", null);
        // Created before the refresh so it is registered when the update arrives.
        CloudUpdateReceiver.getInstance(app);
        FileWriter writer = new FileWriter(new File(app.getFilesDir(), "cloud_config.json"));
        writer.write("{\"version\": \"4\", \"2\": {"
                + "\"section_common\": {\"cloud_key_pay_open\": false},"
                + "\"section_ad_new_cn\": {\"control_ads\": \"splash=0\"}}}");
        writer.close();

        // The pull GameApp's initCloudConfig makes in the main process.
        CloudConfigClient.refresh();
        // Runs the main looper's pending messages so the update is delivered before the prefs are
        // read.
        ShadowLooper.idleMainLooper();

        // The read's default is true, so false can only come from the cached cloud value.
        assertFalse(SharedPrefs.getBoolean("key_pay_open", true));
        assertEquals("splash=0", SharedPrefs.getString("key_ad_new_cn", null));
    }
}
