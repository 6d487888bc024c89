package com.ixvotec.util.report.table;

import com.ixvotec.util.NativeUtil;

/** Reports a notification event to the game: source, type, style, the notification's version and count. */
public class NotifyReportTable {
    private static final String TABLE = "tiles2_notify";

    public void report(byte source, byte type, byte style, int version, int count) {
        NativeUtil.reportData(TABLE, "source=" + source + "&type=" + type + "&style=" + style
                + "&version=" + version + "&count=" + count, false);
    }
}
