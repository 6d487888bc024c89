package com.ixvotec.util;

public class TencentUtil {

    public static boolean isTencentChannel() {
        return DeviceInfo.isTencentChannel();
    }
}
