/*
 * Checks that a cloud-configured notification is posted once. The test writes a config JSON into
 * the app's files directory and has CloudConfigStore pull it. It calls CloudNotifier.checkAndShow
 * and checks that the tap intent carries the configured action and data. After every notification
 * is cancelled, a second check must post nothing under CloudNotifier.baseId.
 */
package com.ixvotec.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ijinshan.cloudconfig.data.CloudConfigStore;
import com.ixvotec.cloud.CloudConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CloudNotifierTest {

    @Test
    public void cloudNotificationIsShownOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudConfigManager.getInstance().init(app);
        // The notification section sits under the "2" key, and its version is "5". notify_data is
        // a JSON string escaped inside the JSON, so the tap extra should come back as the
        // unescaped {"page":1}.
        String config = "{\"version\":\"5\",\"2\":{\"section_notification\":{\"version\":\"5\","
                + "\"title\":\"Weekend\",\"des\":\"Double stars\",\"notify_action\":2,\"notify_data\":\"{\\\"page\\\":1}\"}}}";
        File file = new File(app.getFilesDir(), CloudConfigStore.CONFIG_FILE);
        FileOutputStream out = new FileOutputStream(file);
        out.write(config.getBytes("UTF-8"));
        out.close();
        // The file must be written and closed before pull, or the store reads no notification
        // section.
        CloudConfigStore.getInstance().pull();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        CloudNotifier.checkAndShow(app);
        Notification notification = shadowOf(manager).getNotification(CloudNotifier.baseId);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("notify_action", 0));
        assertEquals("{\"page\":1}", tap.getStringExtra("notify_data"));

        // Cancelling clears what the shadow records as posted, so the null below shows that the
        // second check posted nothing new.
        manager.cancelAll();
        CloudNotifier.checkAndShow(app);
        assertNull(shadowOf(manager).getNotification(CloudNotifier.baseId));
    }
}
