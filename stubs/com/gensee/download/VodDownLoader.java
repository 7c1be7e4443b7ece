/*
 * Stand-in for the Gensee SDK (live-class service, not served here): the replay downloader.
 * A process singleton that downloads one replay at a time from the Gensee site (system property
 * "gensee.site", which the API stand-in sets) at <site>/vod/<id>, writes it to <dir><id> and
 * reports prepare/start/position/finish/stop/error on the main looper.
 */
package com.gensee.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class VodDownLoader {
    public interface OnDownloadListener {
        void onDLPrepare(String id);

        void onDLStart(String id);

        void onDLPosition(String id, int percent);

        void onDLFinish(String id, String path);

        void onDLStop(String id);

        void onDLError(String id, int error);

        void onRecordInfo(String id, long speed, long curr, long total);
    }

    private static VodDownLoader instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<VodDownLoadEntity> list = new CopyOnWriteArrayList<>();
    private final List<OnDownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final String dir;
    private boolean autoDownloadNext;
    private VodDownLoadEntity running;

    private VodDownLoader(String dir) {
        this.dir = dir;
    }

    /**
     * The first call creates the downloader for dir; every call adds its listener.
     */
    public static synchronized VodDownLoader instance(Context context, OnDownloadListener listener, String dir) {
        if (instance == null) {
            instance = new VodDownLoader(dir);
        }
        if (listener != null && !instance.listeners.contains(listener)) {
            instance.listeners.add(listener);
        }
        return instance;
    }

    public List<VodDownLoadEntity> getDownloadList() {
        return list;
    }

    public void setAutoDownloadNext(boolean auto) {
        autoDownloadNext = auto;
    }

    /**
     * Starts the first waiting download when none is running.
     */
    public synchronized void download() {
        if (running != null) {
            return;
        }
        for (VodDownLoadEntity e : list) {
            if (e.nStatus == VodDownLoadStatus.WAIT.getStatus()) {
                run(e);
                return;
            }
        }
    }

    /**
     * @return 0 when queued or started
     */
    public synchronized int download(String id) {
        VodDownLoadEntity e = find(id);
        if (e == null) {
            e = new VodDownLoadEntity(id);
            list.add(e);
        }
        if (e != running && e.nStatus != VodDownLoadStatus.FINISH.getStatus()) {
            e.nStatus = VodDownLoadStatus.WAIT.getStatus();
            download();
        }
        return 0;
    }

    public synchronized void stop(String id) {
        VodDownLoadEntity e = find(id);
        if (e == null || e.nStatus == VodDownLoadStatus.FINISH.getStatus()) {
            return;
        }
        e.nStatus = VodDownLoadStatus.STOP.getStatus();
        if (e == running) {
            running = null;
        }
        post(l -> l.onDLStop(id));
        if (autoDownloadNext) {
            download();
        }
    }

    public synchronized void delete(String id) {
        VodDownLoadEntity e = find(id);
        if (e == null) {
            return;
        }
        e.nStatus = VodDownLoadStatus.STOP.getStatus();
        list.remove(e);
        new File(dir + id).delete();
        if (e == running) {
            running = null;
            download();
        }
    }

    private VodDownLoadEntity find(String id) {
        for (VodDownLoadEntity e : list) {
            if (e.getDownLoadId().equals(id)) {
                return e;
            }
        }
        return null;
    }

    private void run(VodDownLoadEntity e) {
        running = e;
        String id = e.getDownLoadId();
        e.nStatus = VodDownLoadStatus.BEGIN.getStatus();
        post(l -> l.onDLPrepare(id));
        new Thread(() -> {
            File file = new File(dir + id);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("gensee.site", "") + "/vod/" + id).openConnection();
                if (conn.getResponseCode() != 200) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLengthLong();
                file.getParentFile().mkdirs();
                synchronized (this) {
                    if (running != e) {
                        return;
                    }
                    e.nStatus = VodDownLoadStatus.START.getStatus();
                }
                post(l -> l.onDLStart(id));
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (running != e) {
                            return;
                        }
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != e.nPercent) {
                            e.nPercent = percent;
                            post(l -> l.onDLPosition(id, percent));
                        }
                    }
                }
                synchronized (this) {
                    if (running != e) {
                        return;
                    }
                    e.nPercent = 100;
                    e.nStatus = VodDownLoadStatus.FINISH.getStatus();
                    running = null;
                }
                post(l -> l.onDLFinish(id, file.getAbsolutePath()));
            } catch (Exception ex) {
                synchronized (this) {
                    if (running != e) {
                        return;
                    }
                    e.nStatus = VodDownLoadStatus.FAILED.getStatus();
                    running = null;
                }
                post(l -> l.onDLError(id, 1));
            }
            synchronized (this) {
                if (autoDownloadNext) {
                    download();
                }
            }
        }).start();
    }

    private void post(Consumer<OnDownloadListener> call) {
        main.post(() -> listeners.forEach(call));
    }
}
