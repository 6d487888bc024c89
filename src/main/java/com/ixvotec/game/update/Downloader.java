/*
 * Downloads one URL to a file on a dedicated thread and reports start, progress, success or
 * failure to a DownloadCallback on the main thread. It can resume a partial file with an HTTP
 * Range request. The caller and the worker share the returned DownloadHandler. Once it is stopped,
 * the read loop exits at its next chunk, and post drops any callback still queued.
 */
package com.ixvotec.game.update;

import android.os.Handler;
import android.os.Looper;

import com.ixvotec.game.update.http.DownloadCallback;
import com.ixvotec.game.update.http.DownloadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a thread of its own (a download is long: it does not hold up the app's
 * background executor) and tells the callback on the main thread.
 */
public class Downloader {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * With resume, a partial file already at path is continued from where it ends.
	 */
	public DownloadHandler download(final String url, final String path, final boolean resume, final DownloadCallback<File> callback) {
		final DownloadHandler downloadHandler = new DownloadHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				HttpURLConnection conn = null;
				try {
					post(downloadHandler, new Runnable() {
						@Override
						public void run() {
							callback.onStart();
						}
					});
					// A resume starts from the size of the file already on disk; for example, 4096
					// bytes on disk sends "Range: bytes=4096-".
					long current = resume && file.exists() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (current > 0) {
						conn.setRequestProperty("Range", "bytes=" + current + "-");
					}
					final int code = conn.getResponseCode();
					// Any status other than 200 or 206 fails the download, with the HTTP status as
					// its error number.
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						if (code == 416) { //本地文件已不属于此下载
							file.delete();
						}
						fail(downloadHandler, callback, new IOException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					// A 200 means the server ignored the range and is sending the whole file. The
					// count restarts at 0, so the file below is overwritten rather than appended
					// to.
					if (code == HttpURLConnection.HTTP_OK) {
						current = 0;
					}
					int length = conn.getContentLength();
					// total is -1 when the server sends no length, and that turns progress reports
					// off. With 4096 bytes on disk and 10000 bytes remaining, total is 14096.
					final long total = length < 0 ? -1 : current + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, current > 0);
					try {
						byte[] buffer = new byte[8192];
						long lastPercent = -1;
						int n;
						while ((n = in.read(buffer)) != -1) {
							// A stop returns with no further callback; the finally block still
							// closes both streams, and the partial file is not deleted.
							if (downloadHandler.isStopped()) {
								return;
							}
							out.write(buffer, 0, n);
							current += n;
							// Progress is posted only when the whole percent changes, which gives
							// at most about 101 posts however small the chunks are.
							if (total > 0 && current * 100 / total != lastPercent) {
								lastPercent = current * 100 / total;
								final long loaded = current;
								post(downloadHandler, new Runnable() {
									@Override
									public void run() {
										callback.onLoading(total, loaded);
									}
								});
							}
						}
					} finally {
						out.close();
						in.close();
					}
					final File result = file;
					post(downloadHandler, new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (IOException e) {
					// I/O failures pass -1 as the error number, whereas HTTP failures pass the
					// status code.
					fail(downloadHandler, callback, e, -1, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "update-download").start();
		return downloadHandler;
	}

	private void fail(DownloadHandler downloadHandler, final DownloadCallback<File> callback, final Throwable t, final int errorNo, final String msg) {
		post(downloadHandler, new Runnable() {
			@Override
			public void run() {
				callback.onFailure(t, errorNo, msg);
			}
		});
	}

	/** A stopped download tells its callback nothing more. */
	private void post(final DownloadHandler downloadHandler, final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!downloadHandler.isStopped()) {
					r.run();
				}
			}
		});
	}
}
