/*
 * Writes a cloud_config.json into the app's files directory, initialises CloudConfigManager from
 * it, and checks reads by function id, section and key. Stored values come back converted to int,
 * string or boolean. A missing key, section or function id gives the caller's default, or null
 * from getData.
 */
package com.ixvotec.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigManagerTest {

    @Test
    public void gameReadsStoredValuesOrItsDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileWriter writer = new FileWriter(new File(context.getFilesDir(), "cloud_config.json"));
        // The top level holds "version" and function ids as string keys ("2"). Each function holds
        // sections, which are key/value objects or, like section_weekly_notice, a plain string.
        writer.write("{\"version\": \"3\", \"2\": {"
                + "\"section_common\": {\"level\": \"5\", \"host\": \"127.0.0.1\", \"cloud_key_pay_open\": false},"
                + "\"section_weekly_notice\": \"<b>week</b>\"}}");
        writer.close();
        CloudConfigManager cloud = CloudConfigManager.getInstance();
        cloud.init(context);

        // As GameApp's ICloudConfigGetter asks.
        assertEquals(5, cloud.getInt(2, "section_common", "level", 1));
        assertEquals("127.0.0.1", cloud.getString(2, "section_common", "host", "x"));
        assertFalse(cloud.getBoolean(2, "section_common", "cloud_key_pay_open", true));
        // getData returns a whole section; here it is a string section, returned as written.
        assertEquals("<b>week</b>", cloud.getData(2, "section_weekly_notice"));

        // A key absent from a present section falls back to the default given, 1 or "x".
        assertEquals(1, cloud.getInt(2, "section_common", "absent", 1));
        assertEquals("x", cloud.getString(2, "section_common", "absent", "x"));
        assertTrue(cloud.getBoolean(2, "section_other", "cloud_key_pay_open", true));
        // There is no function id 3 in the file, so getData answers null.
        assertEquals(null, cloud.getData(3, "section_weekly_notice"));
    }
}
