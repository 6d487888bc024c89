package com.ixvotec.util.device;

/** The device info under this package's name: com.ixvotec.util.info.DeviceInfoProvider. */
public class DeviceInfoProvider extends com.ixvotec.util.info.DeviceInfoProvider {
}
