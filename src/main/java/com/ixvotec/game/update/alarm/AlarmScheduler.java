/*
 * Schedules a repeating alarm that starts UpdateService with the "is_background" extra set, first
 * one day after the call and then about once a day.
 */
package com.ixvotec.game.update.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvotec.game.update.download.UpdateService;

/** Starts UpdateService once a day for a background check. */
public class AlarmScheduler {
	public static void schedule(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("is_background", true);
		// The fixed request code with FLAG_UPDATE_CURRENT gives the same PendingIntent on each
		// call, so scheduling again replaces the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getService(context, 1006, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pi);
	}
}
