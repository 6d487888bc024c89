package com.ixvotec.webview.preload;

import android.text.TextUtils;

import com.ixvotec.util.SharedPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the player's share preview image ahead of a share, so the share server has it ready when
 * the share platform asks for it.
 */
public class ImagePreloader {
    private static final ImagePreloader instance = new ImagePreloader();

    public static ImagePreloader getInstance() {
        return instance;
    }

    public void preload() {
        final String imageUrl = SharedPrefs.getString("key_share_preview_image_url", "");
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) != -1) {
                        // read through: the server renders the image on the first request
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
