package com.ixvotec.crashreport;

/**
 * The app's channel and version that go with each crash report.
 */
public interface CrashInfoProvider {
    String getChannelName();

    String getVersionCode();
}
