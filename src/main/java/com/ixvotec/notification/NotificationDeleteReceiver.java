/*
 * Runs when a notification built by NotificationHelper is dismissed, and passes its id, the time
 * in epoch seconds and any cloud text data to native code.
 */
package com.ixvotec.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvotec.util.NativeUtil;

import org.json.JSONObject;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            if (intent.hasExtra(":notification_id")) {
                int id = intent.getIntExtra(":notification_id", -1);
                try {
                    // Only ids 2000 and 2001 have cloud data, so other ids pass null; any
                    // exception is ignored.
                    JSONObject extra = NotificationHelper.getInstance().getCloudNotifyData(id);
                    String data = null != extra ? extra.toString() : null;
                    NativeUtil.onNotificationRemoved(id, System.currentTimeMillis() / 1000, data);
                } catch (Exception e) {

                }
            }
        }
    }
}
