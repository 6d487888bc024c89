/*
 * Stand-in for the ad networks' SDKs (the default network and Xiaomi's), as the plugin the game
 * activity drives. An ad loads after init (the load completes on the main looper; nothing is
 * fetched), shows as a view over the activity, and close or back removes it and loads the next.
 */
package com.ad.network;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixvotec.ad.AdPlugin;

public class NetworkAdPlugin implements AdPlugin {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean loaded;
    private View shown;

    @Override
    public void init(Activity activity) {
        load();
    }

    @Override
    public void start(Activity activity) {
    }

    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void pause(Activity activity) {
    }

    @Override
    public void stop(Activity activity) {
    }

    @Override
    public void destroy(Activity activity) {
        close();
        handler.removeCallbacksAndMessages(null);
        loading = false;
        loaded = false;
    }

    @Override
    public boolean handleBackPressed() {
        if (shown == null) {
            return false;
        }
        close();
        return true;
    }

    @Override
    public boolean isAvailable() {
        return loaded && shown == null;
    }

    @Override
    public void show(Activity activity) {
        if (!isAvailable()) {
            return;
        }
        loaded = false;
        shown = new View(activity);
        shown.setBackgroundColor(Color.BLACK);
        activity.addContentView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void close() {
        if (shown == null) {
            return;
        }
        ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
        load();
    }

    private void load() {
        if (loading || loaded) {
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
            }
        });
    }
}
