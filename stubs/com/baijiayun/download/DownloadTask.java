/*
 * Stand-in for the Baijiayun SDK (video cloud, not served here): the download of one replay.
 * start() fetches the video (<bjy.site>/vod/<videoId>, system property "bjy.site", which the API
 * stand-in sets) and then its chat signal (<bjy.site>/files/<videoId>.signal) into the target
 * folder on a thread and reports to its listener on the main looper; pause() stops it, cancel()
 * also deletes its files. The app reads its status, progress, length and file through the getters and
 * gets the same events through a DownloadListener (setDownloadListener).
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
import java.util.function.Consumer;

import com.baijiahulian.common.networkv2.HttpException;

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

    /** getType() is the value the app stores. */
    public enum TaskStatus {
        Waiting(0), Downloading(1), Pause(2), Error(3), Finish(4);

        private final int type;

        TaskStatus(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private final DownloadModel video;
    private final DownloadModel signal;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private volatile Thread thread;
    private volatile TaskStatus status = TaskStatus.Waiting;
    private volatile DownloadListener downloadListener;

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

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public TaskStatus getTaskStatus() {
        return status;
    }

    /** Restores the status of a task the app saved earlier. */
    public void setTaskStatus(TaskStatus status) {
        this.status = status;
    }

    /** Percent of the video downloaded. */
    public float getProgress() {
        return video.totalLength > 0 ? video.downloadLength * 100f / video.totalLength : 0;
    }

    public long getTotalLength() {
        return video.totalLength;
    }

    public String getVideoFilePath() {
        return video.targetPath;
    }

    public synchronized void start() {
        if (thread == null) {
            status = TaskStatus.Downloading;
            report(l -> l.onStarted(this));
            thread = new Thread(this::run);
            thread.start();
        }
    }

    public synchronized void pause() {
        if (thread != null) {
            status = TaskStatus.Pause;
            report(l -> l.onPaused(this));
        }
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
                if (thread != me) {
                    return;
                }
                thread = null;
                status = TaskStatus.Finish;
            }
            main.post(() -> listener.onFinish(this));
            report(l -> l.onFinish(this));
        } catch (IOException e) {
            synchronized (this) {
                if (thread != me) {
                    return;
                }
                thread = null;
                status = TaskStatus.Error;
            }
            main.post(() -> listener.onError(this));
            report(l -> l.onError(this, new HttpException(e)));
        }
    }

    private void fetch(DownloadModel m, Thread me) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("bjy.site", "") + m.url + "?token=" + m.token).openConnection();
        if (conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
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
                    report(l -> l.onProgress(this));
                }
            }
        }
    }

    private void report(Consumer<DownloadListener> call) {
        main.post(() -> {
            if (downloadListener != null) {
                call.accept(downloadListener);
            }
        });
    }
}
