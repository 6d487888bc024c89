/*
 * Hosts a WebView for a page the game opens, with JavaScript and DOM storage on, and gives the
 * page a "WebData" object whose calls read WebDataStore values and the launch channel. start()
 * packs the URL and channel into the intent that onCreate reads back. onCreate registers a
 * receiver for WebBroadcast's data-changed action, and each broadcast calls the page's
 * onWebDataChanged. onDestroy unregisters that receiver before destroying the WebView, so no
 * broadcast reaches a destroyed view.
 */
package com.ixvotec.webview.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvotec.tiles2.R;
import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.ipc.store.WebDataStore;

/**
 * Shows a web page the game opens. The page reads the stored data (WebDataStore) through the
 * "WebData" script object and is told by onWebDataChanged() when it changes.
 */
public class WebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CHANNEL = "channel";
    private WebView webView;

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "&&" guard turns the call into a no-op on pages that define no onWebDataChanged,
            // instead of a script error.
            webView.loadUrl("javascript:window.onWebDataChanged && window.onWebDataChanged()");
        }
    };

    /**
     * channel tells the page where it was opened from (0 web view, 1 Christmas page, 2 feedback,
     * 3 typed page).
     */
    public static void start(Context context, String url, int channel) {
        // With a null context nothing is started and no error is raised.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_CHANNEL, channel);
        // A non-Activity context, such as the application, has no task to start into, so Android
        // needs FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_web_layout);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Added before loadUrl so the page's scripts already find WebData on their first load.
        webView.addJavascriptInterface(new PageData(), "WebData");
        IntentFilter filter = new IntentFilter(WebBroadcast.ACTION_DATA_CHANGED);
        // From API 33 a receiver registered at runtime must say whether other apps may reach it.
        // NOT_EXPORTED fits a broadcast that WebBroadcast.send limits to this package.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(dataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataReceiver, filter);
        }
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(dataReceiver);
        webView.destroy();
        super.onDestroy();
    }

    class PageData {
        @JavascriptInterface
        public String get(String key) {
            // A key that was never stored reads as "", the default WebDataStore.get passes.
            return WebDataStore.getInstance(WebViewActivity.this).get(key);
        }

        @JavascriptInterface
        public int getChannel() {
            // An intent started without a channel reads as 0.
            return getIntent().getIntExtra(EXTRA_CHANNEL, 0);
        }
    }
}
