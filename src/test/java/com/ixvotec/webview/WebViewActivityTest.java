/*
 * Starts WebViewActivity through its start helper with a URL and channel 2, then checks that it
 * loads that URL and that its "WebData" JavaScript interface returns the stored data and the
 * channel. After the store changes and WebBroadcast is sent, the page must be called through a
 * javascript: URL and must read the new value.
 */
package com.ixvotec.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.ixvotec.tiles2.R;
import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.ipc.store.WebDataStore;
import com.ixvotec.webview.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensTheGivenUrlWithTheStoredDataForThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebDataStore.getInstance(app).put("diamond_count", 120);
        WebViewActivity.start(app, "http://127.0.0.1/feedback.html", 2);
        // Under Robolectric, start only records the intent with the shadow application, so the
        // test builds the activity from that intent.
        Intent started = shadowOf(app).getNextStartedActivity();

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals("http://127.0.0.1/feedback.html", web.getLastLoadedUrl());
        Object page = web.getJavascriptInterface("WebData");
        Method get = page.getClass().getMethod("get", String.class);
        Method channel = page.getClass().getMethod("getChannel");
        // getMethod finds only public methods, and setAccessible lets invoke call them even when
        // the interface's class is not public.
        get.setAccessible(true);
        channel.setAccessible(true);
        // The int 120 stored above is read back as the string "120".
        assertEquals("120", get.invoke(page, "diamond_count"));
        assertEquals(2, channel.invoke(page));

        // A change of the stored data is passed on to the open page.
        WebDataStore.getInstance(app).setUnlockState("{234:true}");
        WebBroadcast.send(app);
        // The broadcast is queued on the main looper, so idling it runs the receiver before the
        // checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("javascript:window.onWebDataChanged && window.onWebDataChanged()", web.getLastLoadedUrl());
        assertEquals("{234:true}", get.invoke(page, "unlock_state"));
    }
}
