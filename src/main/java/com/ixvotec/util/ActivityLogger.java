/*
 * Appends one timestamped line per event to a private file and counts those lines back. Both
 * methods lock on the class, so an append and a count never overlap.
 */
package com.ixvotec.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** Keeps a log of the screens' lifecycle events in the app's files, for feedback. */
public class ActivityLogger {
    private static final String LOG_FILE = "activity.log";

    public static synchronized void log(String event, Context context) {
        Log.d("ActivityLogger", event);
        // Without a context the event reaches logcat only.
        if (context == null) {
            return;
        }
        FileWriter writer = null;
        try {
            // The true flag appends, so the file grows across runs. Each line holds epoch
            // milliseconds, a space, then the event.
            writer = new FileWriter(context.getFileStreamPath(LOG_FILE), true);
            writer.write(System.currentTimeMillis() + " " + event + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(writer);
        }
    }

    /** The number of events logged so far. */
    public static synchronized int getLogCount(Context context) {
        File file = context.getFileStreamPath(LOG_FILE);
        int count = 0;
        BufferedReader reader = null;
        try {
            if (file.exists()) {
                reader = new BufferedReader(new FileReader(file));
                // A missing file counts as zero, and an event that contains a line break counts
                // more than once.
                while (reader.readLine() != null) {
                    count++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(reader);
        }
        return count;
    }
}
