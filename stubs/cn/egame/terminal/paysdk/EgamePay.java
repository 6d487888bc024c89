/*
 * Stand-in for China Telecom's game pay SDK (cn.egame.terminal.paysdk). There is no carrier to
 * bill here: every payment is answered as failed.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.HashMap;

public class EgamePay {
    private static final int PAY_FAILED_NO_CARRIER = -1;

    public static void init(Activity activity) {
    }

    public static void pay(Activity activity, HashMap<String, String> params, EgamePayListener listener) {
        listener.payFailed(params, PAY_FAILED_NO_CARRIER);
    }
}
