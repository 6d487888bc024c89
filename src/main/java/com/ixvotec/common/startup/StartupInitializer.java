package com.ixvotec.common.startup;

import android.content.Context;
import android.content.Intent;

/**
 * Start-up of the domestic build's background services: the report service, which also runs
 * the delayed cloud config refresh and the notification schedule.
 */
public class StartupInitializer {
    private static final String REPORT_SERVICE = "com.ixvotec.tile2.ui.ReportService";

    public static void init(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, REPORT_SERVICE);
        context.startService(intent);
    }
}
