package com.ixvotec.util.record;

import com.ixvotec.util.SharedPrefs;

/** Remembers when the player last bought something. */
public class PurchaseRecord {

    public static void setLastPurchaseTime(long timeMs) {
        SharedPrefs.putLong("key_last_purchase_time", timeMs);
    }
}
