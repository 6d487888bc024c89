package com.ixvotec.util.timetracker;

import com.ixvotec.util.NativeUtil;

/** Times the game screen's visits: each stop reports the visit since the last start to the game. */
public class Recorder {
    private static final String TABLE = "tiles2_usetime";
    private static long startTime = 0;

    public static void setStartTime(long timeMs) {
        startTime = timeMs;
    }

    public static void setStopTime(long timeMs) {
        if (startTime > 0 && timeMs >= startTime) {
            NativeUtil.reportData(TABLE, "start=" + startTime / 1000 + "&duration=" + (timeMs - startTime) / 1000, false);
        }
        startTime = 0;
    }
}
