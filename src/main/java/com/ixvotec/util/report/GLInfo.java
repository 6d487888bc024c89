package com.ixvotec.util.report;

import android.net.Uri;

import com.ixvotec.util.NativeUtil;

/** The device's OpenGL version, vendor and renderer; reported to the game once all are known. */
public class GLInfo {
    private static final String TABLE = "tiles2_gl";
    private static GLInfo instance;
    private String version;
    private String vendor;
    private String renderer;
    private boolean reported = false;

    public static synchronized GLInfo getInstance() {
        if (instance == null) {
            instance = new GLInfo();
        }
        return instance;
    }

    public void setVersion(String version) {
        this.version = version;
        reportIfComplete();
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
        reportIfComplete();
    }

    public void setRenderer(String renderer) {
        this.renderer = renderer;
        reportIfComplete();
    }

    private synchronized void reportIfComplete() {
        if (!reported && version != null && vendor != null && renderer != null) {
            reported = true;
            NativeUtil.reportData(TABLE, "version=" + Uri.encode(version) + "&vendor=" + Uri.encode(vendor)
                    + "&renderer=" + Uri.encode(renderer), false);
        }
    }
}
