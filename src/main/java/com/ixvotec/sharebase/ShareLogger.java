/*
 * Writes share messages to the Android log at info level, under the caller's tag.
 */
package com.ixvotec.sharebase;

import android.util.Log;

/**
 * 分享日志
 */
public class ShareLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
