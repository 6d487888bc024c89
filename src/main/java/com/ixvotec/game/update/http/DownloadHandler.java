package com.ixvotec.game.update.http;

/**
 * A running download; stop() ends it at its next read and no callback follows.
 */
public class DownloadHandler {
	private volatile boolean stopped;

	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}
}
