package com.ixvotec.util.report.cloud;

import com.ixvotec.util.NativeUtil;

/** Reports the cloud config version this process holds, with the code of the moment it is read. */
public class CloudVersionReport {
    private static final String TABLE = "tiles2_cloudcfg";

    public void report(byte code, String version) {
        NativeUtil.reportData(TABLE, "code=" + code + "&version=" + version, true);
    }
}
