/*
 * Checks the pay handler's platform info string: uuid, platform type, platform uid and a
 * first-purchase flag (1 or 0), joined by commas. Each value comes from fields set on
 * ShadowNativeUtil before the call.
 */
package com.ixvotec;

import static org.junit.Assert.assertEquals;

import com.ixvotec.util.ShadowNativeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkPayCallbackTest {

    @Test
    public void platformInfoComesFromTheGame() {
        PlatformManager platform = PlatformManager.getInstance();
        ShadowNativeUtil.netUuid = "u1";
        ShadowNativeUtil.platformType = 2;
        ShadowNativeUtil.faceBookId = "fb9";
        ShadowNativeUtil.firstPurchase = true;
        assertEquals("u1,2,fb9,1", platform.getPayHandler().getPlatformInfo());
        // Without a platform the uuid stands for the platform's uid.
        ShadowNativeUtil.platformType = 0;
        ShadowNativeUtil.firstPurchase = false;
        // With platformType 0 the third field repeats the uuid "u1", and firstPurchase false gives
        // the trailing "0".
        assertEquals("u1,0,u1,0", platform.getPayHandler().getPlatformInfo());
    }
}
