package com.ixvotec.download.impl;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Readies a download the game is about to start: the host of its URL is looked up beforehand, off
 * the calling thread, so the download does not wait for it.
 */
public class DownLoadPrepare {

    public void prepare(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress.getAllByName(host);
                } catch (UnknownHostException e) {
                    Log.d("DownLoadPrepare", e.toString());
                }
            }
        }).start();
    }
}
