/*
 * Records crashes as JSON files. init installs a process-wide handler for uncaught exceptions; it
 * writes a report through report and then hands the throwable to the handler that was installed
 * before it. The game can also call report directly for crashes it catches itself. Each report is
 * logged at error level first and then written to disk.
 */
package com.ixvotec.crashreport;

import android.content.Context;
import android.util.Log;

import com.ixvotec.util.StreamUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps crash reports, uncaught Java exceptions and the crashes the game reports, each with the
 * channel and version, as files under the app's files/crash folder.
 */
public class CrashReporter {
    private static CrashInfoProvider infoProvider;

    public static void init(Context context, CrashInfoProvider provider) {
        infoProvider = provider;
        final Context appContext = context.getApplicationContext();
        // The earlier handler is kept and called after the file is written, so the handling that
        // was in place before still runs.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                report(appContext, throwable.toString(), Log.getStackTraceString(throwable),
                        thread.getName());
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void report(Context context, String title, String stackTrace, String scene) {
        Log.e("CrashReporter", title + " (" + scene + ")\n" + stackTrace);
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            JSONObject json = new JSONObject();
            json.put("time", System.currentTimeMillis());
            // Before init, or when init was given a null provider, the channel and version keys
            // are left out of the report.
            if (infoProvider != null) {
                json.put("channel", infoProvider.getChannelName());
                json.put("version", infoProvider.getVersionCode());
            }
            json.put("title", title);
            json.put("scene", scene);
            json.put("stack", stackTrace);
            // Each report goes to its own file, named by the current time in milliseconds with a
            // .json ending.
            out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".json"));
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // JSON and I/O failures are only printed, so they do not escape into the crash
            // handler, and the stream is closed whether the write succeeds or fails.
            StreamUtil.closeQuietly(out);
        }
    }
}
