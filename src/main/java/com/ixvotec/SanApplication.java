package com.ixvotec;

import android.app.Application;

/**
 * Application base of the carrier (three-network) build; BaseApplication adds its pay set-up.
 */
public class SanApplication extends Application {
}
