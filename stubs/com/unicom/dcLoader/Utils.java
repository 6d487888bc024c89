/*
 * Stand-in for China Unicom's pay SDK (com.unicom.dcLoader). There is no carrier to bill here:
 * every payment is answered as failed.
 */
package com.unicom.dcLoader;

import android.app.Activity;

public class Utils {
    private static final int PAY_FAILED = 2;
    private static final Utils sInstance = new Utils();

    public interface UnipayPayResultListener {
        void PayResult(String payCode, int flag, int remainTime, String desc);
    }

    public static Utils getInstances() {
        return sInstance;
    }

    public void payOnline(Activity activity, String payCode, String vacCode, String cpOrderId,
            UnipayPayResultListener listener) {
        listener.PayResult(payCode, PAY_FAILED, 0, "无法计费");
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
