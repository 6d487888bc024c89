package com.ixvotec.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import java.io.File;

/**
 * The share image file (the cover the user picked, uploaded with the share), the share types the
 * game's share requests take, the game's running state, and the hand-off of native callbacks to
 * the game thread.
 */
public class ShareImageUtil {
    private static final int SONG_SHARE_TYPE = 1;
    private static final int SCREENSHOT_SHARE_TYPE = 2;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int status = 0;

    /** The cover ImagePicker saved, or "" when there is none. */
    public static String getShareImagePath() {
        Context context = Cocos2dxActivity.getContext();
        if (context == null) {
            return "";
        }
        File file = context.getFileStreamPath(ImagePicker.COVER_FILE);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** The rank of the shared song as the share page shows it. */
    public static String getStarText() {
        return String.valueOf(ThreadUtil.getStarLevel());
    }

    public static int getSongShareType() {
        return SONG_SHARE_TYPE;
    }

    public static int getScreenshotShareType() {
        return SCREENSHOT_SHARE_TYPE;
    }

    public static void openUrl(String url) {
        UrlOpener.openUrl(Cocos2dxActivity.getContext(), url);
    }

    public static void post(Runnable task) {
        Cocos2dxHelper.runOnGLThread(task);
    }

    public static void postDelayed(final Runnable task, int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.runOnGLThread(task);
            }
        }, delayMs);
    }

    /**
     * Shares the video file with the text and link through the system chooser; the result comes
     * back to the game activity under requestCode.
     */
    public static void shareVideo(String msg, String url, String file, int requestCode) {
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_TEXT, msg + " " + url);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
        try {
            activity.startActivityForResult(Intent.createChooser(intent, msg), requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The game has started a play. */
    public static void start() {
        status = 1;
    }

    /** The game's play has ended. */
    public static void stop() {
        status = 0;
    }

    /** 1 while a play runs, else 0. */
    public static int getStatus() {
        return status;
    }
}
