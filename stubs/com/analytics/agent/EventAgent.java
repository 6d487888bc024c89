/*
 * Stand-in for the analytics SDK's event agent: writes each event and its values to the log (tag
 * "EventAgent") instead of sending it.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class EventAgent {

    public static void onEvent(Context context, String event, HashMap<String, String> values) {
        Log.d("EventAgent", event + " " + values);
    }
}
