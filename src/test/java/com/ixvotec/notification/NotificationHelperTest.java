/*
 * Tests NotificationHelper's path from schedule to alarm to posted notification, with
 * ShadowNativeUtil recording each call handed to the game. A scheduled notification sets an alarm,
 * and the alarm's intent, run through ReportService, asks the game to show notification 3. The
 * test then answers with showNotification, as the game would. It checks that the tap intent opens
 * AppActivity with the action and data, and that the delete intent reports the removal through
 * NotificationDeleteReceiver. A second test checks that an empty title and text post nothing.
 */
package com.ixvotec.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.ShadowNativeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears calls recorded by earlier tests, so each contains check sees only this test's
        // calls.
        ShadowNativeUtil.reset();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Gives null when nothing was posted under the id.
     */
    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void scheduledNotificationFiresAndOpensTheGame() {
        // One hour ahead, cut to whole seconds because the date string holds no milliseconds; for
        // example, 1,700,000,000,123 ms gives 1,700,003,600,000.
        long when = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        String date = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss").format(new Date(when));
        String data = "{\"notification_action\":7,\"music_mid\":12}";
        // As NativeInterfaceImpl.scheduleNotification hands it on.
        NotificationHelper.getInstance().scheduleNotification(3, "New song", "Play it now", data, date, 0);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires at the exact second written in the date string.
        assertEquals(when, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The service gets the alarm's saved intent, with flags 0 and start id 1, just as the
        // alarm would deliver it.
        Robolectric.buildService(ReportService.class, fired).create().startCommand(0, 1);
        // Firing the alarm only asks the game for id 3; the notification itself comes from the
        // showNotification call below.
        assertTrue(ShadowNativeUtil.calls.contains("showNotification:3"));

        // The game answers with the texts it keeps for this id.
        NotificationHelper.getInstance().showNotification(3, "New song", "Play it now", data);
        Notification notification = posted(3);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.ixvotec.tile2.ui.AppActivity", tap.getComponent().getClassName());
        assertEquals(7, tap.getIntExtra("notify_action", 0));
        // The whole JSON handed to showNotification rides on the tap intent unchanged.
        assertEquals(data, tap.getStringExtra("notify_data"));

        Intent dismissed = shadowOf(notification.deleteIntent).getSavedIntent();
        // The receiver is called directly with the delete intent's saved contents instead of
        // through a broadcast.
        new NotificationDeleteReceiver().onReceive(app, dismissed);
        assertTrue(ShadowNativeUtil.calls.contains("onNotificationRemoved:3"));
    }

    @Test
    public void emptyTitleAndTextIsNotPosted() {
        NotificationHelper.getInstance().showNotification(4, "", "", "{}");
        assertNull(posted(4));
    }
}
