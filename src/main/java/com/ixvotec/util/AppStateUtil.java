package com.ixvotec.util;

import android.content.Context;
import android.os.Build;

public class AppStateUtil {

    /**
     * From API 25 the system no longer lets an app add a toast-type window of its own, so a view
     * meant to float over the game goes into a Toast instead.
     */
    public static boolean shouldShowAsToast(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
