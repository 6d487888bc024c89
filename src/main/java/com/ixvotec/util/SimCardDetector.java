package com.ixvotec.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Tells the SIM card's carrier from its operator code (MCC 460 and the carrier's MNC). */
public class SimCardDetector {
    public static final int SIM_UNKNOWN = 0;
    public static final int SIM_TELECOM = 1;
    public static final int SIM_MOBILE = 2;
    public static final int SIM_UNICOM = 3;
    private static SimCardDetector instance;

    public static synchronized SimCardDetector getInstance() {
        if (instance == null) {
            instance = new SimCardDetector();
        }
        return instance;
    }

    /** SIM_TELECOM, SIM_MOBILE or SIM_UNICOM, or SIM_UNKNOWN without a SIM of the three. */
    public int detectSimType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return SIM_UNKNOWN;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
                || operator.equals("46007") || operator.equals("46008")) {
            return SIM_MOBILE;
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return SIM_UNICOM;
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return SIM_TELECOM;
        }
        return SIM_UNKNOWN;
    }
}
