package com.ixvotec.util.device;

/** The device's identifiers and description, as DeviceInfoProvider reads them. */
public class DeviceInfo {
    /** The Android id. */
    public String primaryId;
    /** The app's own install id. */
    public String secondaryId;
    public String model;
    public String osVersion;
    /** The app's version name. */
    public String clientVersion;
}
