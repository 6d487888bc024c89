package com.ixvotec.cloud;

/**
 * Starts the six-hourly cloud config pull of the service process (domestic channels).
 */
public class CloudUpdater {

	private static CloudUpdater instance;

	public static synchronized CloudUpdater getInstance() {
		if (instance == null) {
			instance = new CloudUpdater();
		}
		return instance;
	}

	public void start() {
		CloudConfigManager.getInstance().refresh(null, false);
	}
}
