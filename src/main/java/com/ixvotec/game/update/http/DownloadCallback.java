package com.ixvotec.game.update.http;

/**
 * What a download tells its caller, on the main thread.
 */
public abstract class DownloadCallback<T> {
	public void onStart() {
	}

	public void onLoading(long total, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
