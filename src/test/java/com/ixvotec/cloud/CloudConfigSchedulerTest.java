/*
 * Runs the cloud config scheduler as if in the ":service" process and checks how often it pulls.
 * After CloudUpdater.start, the first pull reports code 7 with the version held before it
 * ("none"), stores "3" as local_version, sends one broadcast and arms an alarm about six hours
 * ahead. A refresh inside that window neither reports nor broadcasts. Once the last pull time is
 * moved back seven hours, refresh pulls again and reports version 3. drain() between steps lets
 * queued background and main-looper work finish before each assertion.
 */
package com.ixvotec.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.ijinshan.cloudconfig.core.CloudConfigClient;
import com.ijinshan.cloudconfig.data.CloudConfigStore;
import com.ixvotec.channel.PayProcessChecker;
import com.ixvotec.util.SharedPrefs;
import com.ixvotec.util.ShadowNativeUtil;
import com.ixvotec.util.async.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigSchedulerTest {
    /**
     * One hour in milliseconds, used for the alarm window and to age the last pull time.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void serviceProcessPullsAtMostEverySixHoursAndReportsVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        drain(); // GameApp's own start-up work ends before the test's config is written.
        FileWriter writer = new FileWriter(new File(app.getFilesDir(), "cloud_config.json"));
        writer.write("{\"version\": \"3\", \"2\": {}}");
        writer.close();
        // Lists this pid under the name "<package>:service" in the activity manager, so a lookup
        // of the current process by pid finds the service process.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        app.getPackageName() + ":service", Process.myPid(), null)));
        // Set up only after the process list, so these inits see the service process name.
        PayProcessChecker.init(app);
        CloudConfigClient.init(app);
        // A process makes its scheduler once; an earlier test may have made one in the main process.
        ReflectionHelpers.setStaticField(CloudConfigScheduler.class, "instance", null);

        // Drops earlier native calls, so pullReports sees only the reports from this step.
        ShadowNativeUtil.calls.clear();
        // GameApp's start-up: the first pull reports the version held before it, then records "3".
        CloudUpdater.getInstance().start();
        drain();
        // The report carries the version held before the pull, which is "none" when nothing was
        // stored yet.
        assertEquals(Arrays.asList("reportData:tiles2_cloudcfg,code=7&version=none"), pullReports());
        assertEquals("3", CloudConfigStore.getInstance().getString("local_version", ""));
        // Counts every broadcast the app has sent so far; the first pull accounts for exactly one.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        long nextPull = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // The alarm's trigger time minus now must fall in (5 h, 6 h]. That places the next pull
        // six hours after the first, minus the time the test has taken.
        assertTrue(nextPull > 5 * HOUR && nextPull <= 6 * HOUR);

        // ReportService's refresh within the six hours does not pull.
        ShadowNativeUtil.calls.clear();
        CloudConfigManager.getInstance().refresh(app, false);
        drain();
        // The pull made moments ago is still inside the six-hour window, so refresh makes no pull.
        assertTrue(pullReports().isEmpty());
        // Still one broadcast: a refresh that skips the pull sends none.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        // Ages the service's last pull time to seven hours ago, past the six-hour window, so the
        // next refresh pulls.
        SharedPrefs.putLong("last_pull_cloud_cfg_time_at_service", System.currentTimeMillis() - 7 * HOUR);
        CloudConfigManager.getInstance().refresh(app, false);
        drain();
        // This pull reports "3", the version stored by the first pull.
        assertEquals(Arrays.asList("reportData:tiles2_cloudcfg,code=7&version=3"), pullReports());
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    /** The scheduler's pull reports (code 7); the update receiver GameApp registers reports code 5. */
    private static List<String> pullReports() {
        List<String> reports = new ArrayList<String>();
        for (String call : ShadowNativeUtil.calls) {
            // Keeps code 7 reports only, so the update receiver's code 5 reports do not count.
            if (call.contains("code=7")) {
                reports.add(call);
            }
        }
        return reports;
    }

    /**
     * Queues a no-op on BackgroundExecutor and waits up to five seconds for it to run, failing if
     * it does not. Then it runs the main looper's pending messages, so results that background
     * work posts to the main thread are delivered before the caller asserts.
     */
    private static void drain() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }
}
