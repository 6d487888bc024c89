/*
 * Robolectric tests that drive ReportService through its start command and check three things. The
 * first is whether a report row reaches the native layer and how far ahead the report alarm is
 * rearmed. The second is whether removing the pending cloud update drops the delayed refresh, and
 * the third is whether a language change from the game is applied inside the service. Each test
 * works on a freshly created service. Effects are read from the shadow native call log, the shadow
 * alarm manager and private service fields.
 */
package com.ixvotec.tile2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.report.ReportRecord;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReportServiceTest {
    /**
     * Created once in setUp; every start call goes to this same instance, so its handler and
     * fields carry over between commands.
     */
    private ServiceController<ReportService> service;

    @Before
    public void setUp() {
        // Clears recorded native calls and shadow state left by earlier tests before the service
        // is created.
        ShadowNativeUtil.reset();
        service = Robolectric.buildService(ReportService.class).create();
    }

    private void start(Intent intent) {
        // Delivers the intent through onStartCommand with flags 0 and start id 1.
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void startReportReportsWhenDueAndRearms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Drops the alarm that is already scheduled, so the next alarm assertAlarmAhead reads is
        // the one this command arms.
        alarmManager.cancel(alarms.getNextScheduledAlarm().operation);
        Intent intent = new Intent().putExtra("command_start_report", "start_report");
        // The alarm started the service: its command comes right after creation, too soon to report.
        start(intent);
        assertEquals(0, reportRows());
        assertAlarmAhead(alarms, 10 * 1000);
        // That alarm went off 10 s later: the report goes out, the next is six hours ahead.
        ReflectionHelpers.setStaticField(ReportService.class, "lastAlarmTime",
                System.currentTimeMillis() - 10 * 1000);
        start(intent);
        assertEquals(1, reportRows());
        assertAlarmAhead(alarms, TimeUnit.HOURS.toMillis(6));
    }

    private int reportRows() {
        // Report rows are the recorded calls starting with "reportData:<table>,"; calls for other
        // tables or other native methods are not counted.
        String table = "reportData:" + new ReportRecord().getTableName() + ",";
        int rows = 0;
        for (String call : ShadowNativeUtil.calls) {
            if (call.startsWith(table)) rows++;
        }
        return rows;
    }

    private static void assertAlarmAhead(ShadowAlarmManager alarms, long delayMs) {
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        Intent rearmed = shadowOf(next.operation).getSavedIntent();
        assertEquals("start_report", rearmed.getStringExtra("command_start_report"));
        long ahead = next.getTriggerAtMs() - System.currentTimeMillis();
        // Allows up to 5 s between arming and this check: for a 10 s delay, ahead must lie in
        // (5000, 10000] ms.
        assertTrue(ahead > delayMs - 5 * 1000 && ahead <= delayMs);
    }

    @Test
    public void removingThePendingCloudUpdateDropsTheRefresh() {
        // The static call starts the service with an intent; started intents without an action are
        // skipped until the one with an action is found.
        ReportService.removePendingCloudUpdate(RuntimeEnvironment.getApplication());
        Intent sent;
        do {
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (sent.getAction() == null);
        start(sent);
        // The handler and the delayedCloudRefresh Runnable are private, so they are read by
        // reflection; hasCallbacks stays true while that Runnable is still posted.
        Handler handler = ReflectionHelpers.getField(service.get(), "handler");
        assertFalse(handler.hasCallbacks((Runnable) ReflectionHelpers.getField(service.get(), "delayedCloudRefresh")));
    }

    @Test
    public void gameLanguageChangeReachesTheService() {
        // Setting the language through the native interface starts the service with a
        // command_start_set_lan intent; earlier started intents are skipped until that one is
        // found.
        Cocos2dxHelper.getNativeInterface().setLanguage("en", "US");
        Intent sent;
        do {
            sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"command_start_set_lan".equals(sent.getStringExtra("command_start_report")));
        // The service runs in its own process, still with its old locale and stored choice.
        Locale.setDefault(Locale.CHINA);
        SharedPrefs.putString("key_language_selected", "zh");
        start(sent);
        // After the command, the default locale and both stored language and country values hold
        // the game's choice.
        assertEquals(new Locale("en", "US"), Locale.getDefault());
        assertEquals("en", SharedPrefs.getString("key_language_selected", ""));
        assertEquals("US", SharedPrefs.getString("key_country_selected", ""));
    }
}
