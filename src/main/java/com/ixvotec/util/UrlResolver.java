package com.ixvotec.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Follows a link's HTTP redirects off the main thread and gives back, on the main thread, the
 * link they end at: the first that does not redirect, or one that is not HTTP (a store link).
 */
public class UrlResolver {
    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MS = 10000;
    private final Handler handler;
    private Callback callback;

    public interface Callback {
        void onResolved(String realUrl);
    }

    public UrlResolver(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void resolve(final String url) {
        new Thread("UrlResolver") {
            @Override
            public void run() {
                final String realUrl = follow(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResolved(realUrl);
                        }
                    }
                });
            }
        }.start();
    }

    private static String follow(String url) {
        for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                if (code < 300 || code >= 400 || location == null) {
                    break;
                }
                url = URI.create(url).resolve(location).toString();
            } catch (Exception e) {
                break;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return url;
    }
}
