/*
 * Single shared registry where platform modules plug in. It holds a handler for the game activity,
 * a share controller and its listener, the launchers, and the callbacks for shares, activity
 * shares and Sina requests. Each slot holds one object: a setter replaces it, and a getter returns
 * null until something is set. The registry also keeps a list of markers, which are shares still
 * waiting for their platform's answer, with duplicates dropped.
 */
package com.ixvotec.sharebase;

import android.app.Activity;
import android.content.Intent;

import com.ixvotec.sharebase.callback.ActivityShareCallback;
import com.ixvotec.sharebase.callback.ShareCallback;
import com.ixvotec.sharebase.callback.ShareMarker;
import com.ixvotec.sharebase.callback.ShareRequestCallback;
import com.ixvotec.sharebase.control.ControlListener;
import com.ixvotec.sharebase.control.ShareController;
import com.ixvotec.sharebase.launch.AccountLauncher;
import com.ixvotec.sharebase.launch.LaunchListener;
import com.ixvotec.sharebase.launch.QqLauncher;
import com.ixvotec.sharebase.launch.ShareLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the platform modules' plug points. Each module fills in what it serves when it is
 * loaded; the share and login code looks them up here and gets null for what no module serves.
 */
public class ShareManager {

    /**
     * The game activity's lifecycle and results, as AppActivity hands them to a platform module.
     */
    public interface ActivityHandler {

        /** True when another game activity is already attached. */
        public boolean isDuplicate(Activity activity);

        public void attach(Activity activity);

        public void resume();

        public void pause();

        public void stop();

        public void restart();

        public void destroy(Activity activity);

        public void onNewIntent(Intent intent);

        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Created eagerly, so every caller reads and writes the same slots from the first call.
     */
    private static final ShareManager instance = new ShareManager();

    /**
     * Null until a platform module calls setHandler.
     */
    private ActivityHandler handler;
    private ShareController shareController;
    private ControlListener controlListener;
    private AccountLauncher accountLauncher;
    private ShareLauncher shareLauncher;
    private QqLauncher launchHandler;
    private LaunchListener launchListener;
    private PlatformCallback platformCallback;
    /**
     * Plain share callback; activity shares and Sina requests each have their own slot below, so
     * setting one does not affect the others.
     */
    private ShareCallback callback;
    private ActivityShareCallback activityCallback;
    private ShareRequestCallback sinaCallback;
    /**
     * Shares still waiting for a platform answer, kept in the order they were added.
     */
    private final List<ShareMarker> markers = new ArrayList<ShareMarker>();

    public static ShareManager getInstance() {
        return instance;
    }

    public ActivityHandler getHandler() {
        return handler;
    }

    public void setHandler(ActivityHandler handler) {
        // A second call replaces the earlier handler; there is no list of handlers.
        this.handler = handler;
    }

    public ShareController getShareController() {
        return shareController;
    }

    public void setShareController(ShareController shareController) {
        this.shareController = shareController;
    }

    public ControlListener getControlListener() {
        return controlListener;
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public AccountLauncher getAccountLauncher() {
        return accountLauncher;
    }

    public void setAccountLauncher(AccountLauncher accountLauncher) {
        this.accountLauncher = accountLauncher;
    }

    public ShareLauncher getShareLauncher() {
        return shareLauncher;
    }

    public QqLauncher getLaunchHandler() {
        return launchHandler;
    }

    public void setLaunchHandler(QqLauncher launchHandler) {
        this.launchHandler = launchHandler;
    }

    public void setLaunchListener(LaunchListener launchListener) {
        this.launchListener = launchListener;
    }

    public void setPlatformCallback(PlatformCallback platformCallback) {
        this.platformCallback = platformCallback;
    }

    public ShareCallback getCallback() {
        return callback;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public ActivityShareCallback getActivityCallback() {
        return activityCallback;
    }

    public void setActivityCallback(ActivityShareCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public ShareRequestCallback getSinaCallback() {
        return sinaCallback;
    }

    public void setSinaCallback(ShareRequestCallback sinaCallback) {
        this.sinaCallback = sinaCallback;
    }

    /**
     * A marker is a share waiting for its platform's answer.
     */
    public void addMarker(ShareMarker marker) {
        // contains uses equals, so adding the same marker twice keeps a single entry, and one
        // removeMarker call clears it.
        if (!markers.contains(marker)) {
            markers.add(marker);
        }
    }

    public void removeMarker(ShareMarker marker) {
        // Removing a marker that is not in the list does nothing.
        markers.remove(marker);
    }

    public boolean hasMarkers() {
        // True while any share is still waiting; the platform ShareChannel base removes its own
        // marker in finishShare.
        return !markers.isEmpty();
    }
}
