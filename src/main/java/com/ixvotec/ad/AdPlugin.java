package com.ixvotec.ad;

import android.app.Activity;

/**
 * One ad network as the game activity drives it: its lifecycle, then showing and closing an ad.
 */
public interface AdPlugin {
    void init(Activity activity);

    void start(Activity activity);

    void resume(Activity activity);

    void pause(Activity activity);

    void stop(Activity activity);

    void destroy(Activity activity);

    /** True when the plugin used the back key (it closed the ad it was showing). */
    boolean handleBackPressed();

    /** True when an ad has loaded and can be shown now. */
    boolean isAvailable();

    void show(Activity activity);

    /** Ends the ad being shown, if any. */
    void close();
}
