/*
 * Stand-in for the analytics SDK's session agent: times each named session and writes its length
 * to the log (tag "SessionAgent") when it ends, instead of sending it.
 */
package com.analytics.agent.session;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class SessionAgent {
    private static final HashMap<String, Long> started = new HashMap<String, Long>();

    public static synchronized void onSessionStart(String name) {
        started.put(name, SystemClock.elapsedRealtime());
    }

    public static synchronized void onSessionEnd(String name) {
        Long start = started.remove(name);
        if (start != null) {
            Log.d("SessionAgent", name + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
