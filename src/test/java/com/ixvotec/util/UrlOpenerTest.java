/*
 * Robolectric tests of UrlOpener.openUrl. A store link is opened right away and the call returns
 * false. Any other link makes the call return true before anything opens; its redirects are
 * followed on a local HTTP server, and the store link they end at is opened once the main looper
 * runs. setUp grants every permission the app requests.
 */
package com.ixvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {
    /**
     * The link the redirect chain ends at, and the one the direct test opens.
     */
    private static final String STORE_URL = "market://details?id=com.example.game";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The user has granted what the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void storeLinkIsOpenedAtOnce() {
        // Returns false for a link it opens at once.
        assertFalse(UrlOpener.openUrl(app, STORE_URL));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(STORE_URL, opened.getDataString());
    }

    @Test
    public void otherLinkIsOpenedWhereItRedirects() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // "/ad" redirects to "/track", and any other path to the store link; a 302 with
                // length -1 has no body.
                exchange.getResponseHeaders().add("Location", path.equals("/ad") ? "/track" : STORE_URL);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            assertTrue(UrlOpener.openUrl(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/ad"));
            // Nothing is opened yet when openUrl returns; the redirects are followed afterwards.
            assertNull(shadowOf(app).getNextStartedActivity());

            Intent opened = null;
            // Polls every 20 ms for up to 10 s, idling the main looper each time so the activity
            // start that follows the last redirect can run.
            for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(STORE_URL, opened.getDataString());
        } finally {
            server.stop(0);
        }
    }
}
