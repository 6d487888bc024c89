package com.ixvotec.util.info.report;

import com.ixvotec.util.NativeUtil;

/** Reports a pay order to the game: the order step, the product and the pay channel. */
public class OrderReport {
    private static final String TABLE = "tiles2_order";

    public void report(int action, String productId, int payChannel) {
        NativeUtil.reportData(TABLE, "action=" + action + "&product=" + productId
                + "&paychannel=" + payChannel, true);
    }
}
