/*
 * Stand-in for the Baijiayun SDK (video cloud, not served here): the download of one replay.
 * start() fetches the video (<bjy.site>/vod/<videoId>, system property "bjy.site", which the API
 * stand-in sets) and then its chat signal (<bjy.site>/files/<videoId>.signal) into the target
 * folder on a thread and reports to its listener on the main looper; pause() stops it, cancel()
 * also deletes its files.
 */
package com.baijiayun.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
	public interface Listener {
		void onProgress(DownloadTask task, int percent);

		void onFinish(DownloadTask task);

		void onError(DownloadTask task);
	}

	/** One file of the task. */
	public static class DownloadModel {
		public long videoId;
		public int sessionId;
		public String token;
		public String url;
		public String targetPath;
		public long downloadLength;
		public long totalLength;

		DownloadModel(long videoId, int sessionId, String token, String url, String targetPath) {
			this.videoId = videoId;
			this.sessionId = sessionId;
			this.token = token;
			this.url = url;
			this.targetPath = targetPath;
		}
	}

	private final DownloadModel video;
	private final DownloadModel signal;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Listener listener;
	private volatile Thread thread;

	public DownloadTask(long videoId, int sessionId, String token, String folder, Listener listener) {
		video = new DownloadModel(videoId, sessionId, token, "/vod/" + videoId, folder + videoId + ".mp4");
		signal = new DownloadModel(videoId, sessionId, token, "/files/" + videoId + ".signal", folder + videoId + ".signal");
		this.listener = listener;
	}

	public DownloadModel getVideoDownloadInfo() {
		return video;
	}

	public DownloadModel getSignalDownloadInfo() {
		return signal;
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this::run);
			thread.start();
		}
	}

	public synchronized void pause() {
		thread = null;
	}

	public void cancel() {
		pause();
		new File(video.targetPath).delete();
		new File(signal.targetPath).delete();
	}

	private void run() {
		Thread me = Thread.currentThread();
		try {
			fetch(video, me);
			fetch(signal, me);
			synchronized (this) {
				if (thread != me) return;
				thread = null;
			}
			main.post(() -> listener.onFinish(this));
		} catch (IOException e) {
			synchronized (this) {
				if (thread != me) return;
				thread = null;
			}
			main.post(() -> listener.onError(this));
		}
	}

	private void fetch(DownloadModel m, Thread me) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("bjy.site", "") + m.url + "?token=" + m.token).openConnection();
		if (conn.getResponseCode() != 200) throw new IOException("HTTP " + conn.getResponseCode());
		m.totalLength = conn.getContentLengthLong();
		m.downloadLength = 0;
		new File(m.targetPath).getParentFile().mkdirs();
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(m.targetPath)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0 && thread == me; ) {
				out.write(buf, 0, n);
				m.downloadLength += n;
				if (m == video && m.totalLength > 0) {
					int percent = (int) (m.downloadLength * 100 / m.totalLength);
					main.post(() -> listener.onProgress(this, percent));
				}
			}
		}
	}
}
