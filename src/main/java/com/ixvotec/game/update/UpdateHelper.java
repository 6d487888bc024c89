/*
 * Holds the update found by the last check and whether a song is playing. checkUpdate runs
 * UpdateChecker.check and stores its result, which hasNewVersion and showPendingUpdate then read.
 * While the game has set playing through setPlaying, the dialog is kept from opening, both when a
 * check returns and in showPendingUpdate.
 */
package com.ixvotec.game.update;

import android.app.Activity;
import android.content.Context;

import com.ixvotec.game.update.bean.UpdateInfo;
import com.ixvotec.game.update.ui.WhilteTileUpdateDialog;
import com.ixvotec.game.update.util.AppUtils;
import com.ixvotec.game.update.util.UpdatePrefs;

/**
 * The game's update calls. The update dialog does not open while a song is being played; the
 * update found stays for showPendingUpdate.
 */
public class UpdateHelper {
	private static UpdateInfo newVersion;
	private static boolean playing;

	public static boolean hasNewVersion(Context context) {
		return newVersion != null;
	}

	public static void setEnabled(Context context, boolean enabled) {
		UpdatePrefs prefs = UpdatePrefs.getInstance(context);
		if (prefs != null) {
			prefs.putString("update_enabled", String.valueOf(enabled));
		}
	}

	public static void setPlaying(boolean isPlaying) {
		playing = isPlaying;
	}

	/** The user asked: checks and shows the update found. */
	public static void showUpdate(Context context) {
		checkUpdate(context, true, true);
	}

	public static void checkUpdate(Context context, boolean showDialog, boolean isInitiative) {
		if (AppUtils.shouldSkipUpdate(context)) {
			return;
		}
		// An initiative check is sent as a foreground check and any other as a background one. The
		// dialog context is null, so no dialog opens, when showDialog is off or a song is playing.
		UpdateChecker.check(context, !isInitiative, isInitiative, showDialog && !playing ? context : null,
				new UpdateChecker.UpdateCheckCallback() {
					@Override
					public void onResult(UpdateInfo info) {
						// Each result replaces the last one, so a check that finds nothing clears
						// the pending update.
						newVersion = info;
					}
				});
	}

	public static void showPendingUpdate(Activity activity, boolean isInitiative) {
		if (newVersion != null && !playing && !AppUtils.shouldSkipUpdate(activity)) {
			WhilteTileUpdateDialog.launch(activity, newVersion, isInitiative);
		}
	}
}
