package com.ixvotec.channel;

import android.content.Context;

public class AppInfoUtil {

    /** The directory the system installed the app's native libraries into. */
    public static String getLibraryPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }
}
