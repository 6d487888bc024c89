/*
 * Tests the self-update end to end against an HttpServer on the loopback address. /check answers
 * with the JSON in answer and records its query string; any other path serves the build's resource
 * APK. Each test drives UpdateHelper, UpdateChecker or the update dialog, then polls with
 * waitUntil, which sleeps and runs the main looper until background work has posted its result.
 * The dialog is opened bound to a real UpdateService instance, so download, MD5 check and the
 * install intent run as in the app.
 */
package com.ixvotec.game.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvotec.SdkPayCallback;
import com.ixvotec.game.update.bean.UpdateInfo;
import com.ixvotec.game.update.download.UpdateService;
import com.ixvotec.game.update.ui.WhilteTileUpdateDialog;
import com.ixvotec.game.update.util.ApkFileUtils;
import com.ixvotec.game.update.util.FileMd5;
import com.ixvotec.game.update.util.UpdatePrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

/** The self-update against an update server on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;
    private HttpServer server;
    private String base;
    private String apkMd5;
    /**
     * Written by the test thread and read on the server's handler thread, so volatile makes the
     * new value visible there.
     */
    private volatile String answer;
    /**
     * Written on the handler thread and read by the test after the check ends.
     */
    private volatile String query;
    /**
     * Holds the first activity start once it is seen, because getNextStartedActivity removes it
     * from the queue.
     */
    private Intent started;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The APK offered is a real one of this app: the resource package the build makes.
        Properties config = new Properties();
        // Robolectric's test_config.properties names the resource APK the build produced under
        // android_resource_apk.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apkFile = new File(config.getProperty("android_resource_apk"));
        final byte[] apk = Files.readAllBytes(apkFile.toPath());
        // The true MD5 of the served file; offers built with it pass the download check.
        apkMd5 = FileMd5.getMd5(apkFile);

        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean check = exchange.getRequestURI().getPath().equals("/check");
                // Only /check requests replace query; APK downloads keep the query from the last
                // check.
                query = check ? exchange.getRequestURI().getQuery() : query;
                // Every path other than /check gets the APK bytes, so the download URL's path is
                // never matched.
                byte[] body = check ? answer.getBytes("UTF-8") : apk;
                // The exact body length is sent as the content length, so the client reads the
                // whole file.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points UpdateChecker at this server's /check instead of its usual address.
        UpdatePrefs.getInstance(app).putString("update_server_url", base + "/check");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, freeing its port before the next test.
        server.stop(0);
    }

    private interface Check {
        boolean done();
    }

    /** Runs the main looper until the background work has posted what is awaited. */
    private static void waitUntil(Check check) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about five seconds, before "timed out" fails the test.
        for (int i = 0; i < 250 && !check.done(); i++) {
            Thread.sleep(20);
            // Results posted to the main thread run only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", check.done());
    }

    private Check checkDone() {
        return new Check() {
            public boolean done() {
                // The check has ended once UpdateChecker no longer reports an update in progress.
                return !UpdateChecker.isUpdating(app);
            }
        };
    }

    /**
     * An offer of versionCode 2 downloaded from this server's /app.apk, with the given MD5 and
     * force flag.
     */
    private UpdateInfo offer(String md5, boolean force) {
        UpdateInfo info = new UpdateInfo();
        info.versionCode = 2;
        info.downloadUrl = base + "/app.apk";
        info.md5 = md5;
        info.forceUpdate = force;
        info.prefKey = "update_2";
        return info;
    }

    /** The dialog, bound to a running UpdateService as on a device. */
    private WhilteTileUpdateDialog openDialog(Intent intent) {
        // Created by Robolectric and its binder registered for the service's component, so the
        // dialog's bindService connects to this instance.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
                service.onBind(null));
        WhilteTileUpdateDialog dialog = Robolectric.buildActivity(WhilteTileUpdateDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private WhilteTileUpdateDialog openDialog(UpdateInfo info) {
        return openDialog(new Intent(app, WhilteTileUpdateDialog.class).putExtra("tag_update_info", info));
    }

    private static String text(WhilteTileUpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void pressUpdate(WhilteTileUpdateDialog dialog) {
        dialog.findViewById(R.id.dialog_whiltetileupdate_btnupdate).performClick();
        View continueButton = dialog.findViewById(R.id.dialog_continue_update);
        if (continueButton.isShown()) { // not on Wi-Fi: the user accepts mobile data
            continueButton.performClick();
        }
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // A versionCode of 2 counts as newer here, while 1 in versionNotNewerIsNoUpdate does not.
        answer = "{\"versionCode\":2,\"title\":\"Version 2\",\"description\":\"New songs\",\"md5\":\"" + apkMd5 + "\"}";
        UpdateHelper.setPlaying(false);
        UpdateHelper.showUpdate(app);
        waitUntil(new Check() {
            public boolean done() {
                // Keeps the first activity start once found; a later poll would otherwise get null
                // and loop until timeout.
                started = started != null ? started : shadowOf(app).getNextStartedActivity();
                return started != null;
            }
        });
        assertEquals(WhilteTileUpdateDialog.class.getName(), started.getComponent().getClassName());
        // The check that opened the dialog also recorded that a newer version exists.
        assertTrue(UpdateHelper.hasNewVersion(app));
        WhilteTileUpdateDialog dialog = openDialog(started);
        assertEquals("Version 2", text(dialog, R.id.dialog_whiltetileupdate_content_tvtitle));
        assertEquals("New songs", text(dialog, R.id.dialog_whiltetileupdate_content_tvdesc));
    }

    @Test
    public void versionNotNewerIsNoUpdate() throws Exception {
        answer = "{\"versionCode\":1,\"title\":\"Same\",\"description\":\"Same\"}";
        // Starts non-null, so assertNull proves onResult ran and passed null rather than never
        // running.
        final UpdateInfo[] result = { new UpdateInfo() };
        UpdateChecker.check(app, false, true, app, new UpdateChecker.UpdateCheckCallback() {
            @Override
            public void onResult(UpdateInfo info) {
                result[0] = info;
            }
        });
        waitUntil(checkDone());
        assertNull(result[0]);
        // Without a newer version no dialog is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateButtonDownloadsChecksMd5AndInstalls() throws Exception {
        UpdateInfo info = offer(apkMd5, false);
        final WhilteTileUpdateDialog dialog = openDialog(info);
        pressUpdate(dialog);
        waitUntil(new Check() {
            public boolean done() {
                // The dialog finishes itself once the verified download has led to the install.
                return dialog.isFinishing();
            }
        });
        assertTrue(UpdateChecker.isApkDownloaded(app, info));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent opens the downloaded file at the path ApkFileUtils gives for this
        // offer.
        assertEquals(ApkFileUtils.getApkPath(app, info, false), install.getData().getPath());
    }

    @Test
    public void wrongMd5DeletesTheDownload() throws Exception {
        // An MD5 that is not the APK's, so the check after download fails.
        UpdateInfo info = offer("00000000000000000000000000000000", false);
        final WhilteTileUpdateDialog dialog = openDialog(info);
        final File file = new File(ApkFileUtils.getApkPath(app, info, false));
        pressUpdate(dialog);
        waitUntil(new Check() {
            public boolean done() {
                // Waits for the progress to read 100% and the file to be gone, that is, downloaded
                // in full and then deleted because of the MD5 mismatch.
                return "100%".equals(text(dialog, R.id.dialog_whiltetileupdate_tvloadpercent)) && !file.exists();
            }
        });
        // A failed MD5 check starts no install.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The failed download hands the dialog back its update button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_whiltetileupdate_btnupdate).getVisibility());
    }

    @Test
    public void forcedUpdateCannotBeSkipped() {
        // An empty MD5 is enough, since nothing is downloaded in this test.
        WhilteTileUpdateDialog dialog = openDialog(offer("", true));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_whiltetileupdate_imclose).getVisibility());
        dialog.onBackPressed();
        // Back is ignored while the update is forced, so the dialog stays open.
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void purchaseIsKeptAndSentWithTheCheck() throws Exception {
        // A purchase marks the updater as purchased; the next start restores it with init.
        new SdkPayCallback().onPurchaseFinished();
        // Clears the flag in memory, so only init restoring the stored purchase can make the check
        // send purchased=1.
        UpdateChecker.setPurchased(false);
        UpdateChecker.init(app);
        answer = "{}";
        UpdateChecker.check(app, true, false, null, null);
        waitUntil(checkDone());
        // The recorded query doubles as the failure message, showing what was actually sent.
        assertTrue(query, query.contains("purchased=1"));
    }
}
