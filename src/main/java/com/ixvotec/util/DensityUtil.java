/*
 * Converts dp to pixels and reads the screen width in pixels.
 */
package com.ixvotec.util;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(int dp) {
        // Adding 0.5 rounds the result: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
