/*
 * Stand-in for the Gensee SDK (live-class service, not served here): the replay player. It plays
 * a local media file or a replay of the Gensee site (a WAV: its length comes from the header) on
 * a clock driven by a Handler on the main looper, and calls the listener there: play → onInit(duration), onVideoStart,
 * onPlayResume, then onPosition ticks and onPlayStop at the end; seekTo → onSeek;
 * pause/resume → onPlayPause/onPlayResume; stop and release fire nothing.
 */
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class VODPlayer {
    public interface OnVodPlayListener {
        void onInit(int code, boolean isVideoMode, int duration, List<DocInfo> docs);

        void onPlayStop();

        void onPlayPause();

        void onPlayResume();

        void onPosition(int position);

        void onSeek(int position);

        void onVideoStart();

        void onVideoEnd();

        void onVideoSize(int position, int width, int height);

        void onAudioLevel(int level);

        void onCaching(boolean caching);

        void onError(int errCode);

        void onChat(List<ChatMsg> msgs);

        void onChatCensor(String type, String id);

        void onBroadCastMsg(List<BroadCastMsg> msgs);

        void onDocInfo(List<DocInfo> docs);

        void onLayoutSet(int layout, int position);

        void onPageSize(int position, int width, int height);

        void onRecordInfo(long startTime, long storage, long duration);
    }

    /** onError code: the media file cannot be read */
    private static final int ERR_FILE = 1;
    private static final int TICK = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private OnVodPlayListener listener;
    private boolean loaded;
    private boolean playing;
    private int duration;
    private int position;
    private long startedAt;

    public void play(String path, OnVodPlayListener l, String param, boolean sync) {
        stop();
        listener = l;
        try {
            duration = wavDuration(local(path));
        } catch (IOException e) {
            main.post(() -> l.onError(ERR_FILE));
            return;
        }
        position = 0;
        main.post(() -> {
            loaded = true;
            l.onInit(0, true, duration, new ArrayList<>());
            l.onVideoStart();
            run();
            l.onPlayResume();
        });
    }

    public void seekTo(int ms) {
        if (!loaded) {
            return;
        }
        position = Math.max(0, Math.min(ms, duration));
        if (playing) {
            run();
        }
        int p = position;
        main.post(() -> listener.onSeek(p));
    }

    public void pause() {
        if (!loaded) {
            return;
        }
        halt();
        main.post(() -> listener.onPlayPause());
    }

    public void resume() {
        if (!loaded) {
            return;
        }
        if (!playing) {
            run();
        }
        main.post(() -> listener.onPlayResume());
    }

    public void stop() {
        halt();
        loaded = false;
        main.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        listener = null;
    }

    private void run() {
        playing = true;
        startedAt = SystemClock.uptimeMillis() - position;
        main.removeCallbacks(tick);
        main.postDelayed(tick, Math.min(TICK, duration - position));
    }

    private void halt() {
        if (playing) {
            position = Math.min(duration, (int) (SystemClock.uptimeMillis() - startedAt));
        }
        playing = false;
        main.removeCallbacks(tick);
    }

    private void tick() {
        position = Math.min(duration, (int) (SystemClock.uptimeMillis() - startedAt));
        if (position >= duration) {
            playing = false;
            listener.onPlayStop();
        } else {
            listener.onPosition(position);
            main.postDelayed(tick, Math.min(TICK, duration - position));
        }
    }

    /**
     * A replay id that is not a local file is fetched from the Gensee site (<gensee.site>/vod/<id>)
     * into a temporary file first.
     */
    private static String local(String path) throws IOException {
        if (new File(path).exists()) {
            return path;
        }
        File file = File.createTempFile("vod-", ".wav");
        file.deleteOnExit();
        try (InputStream in = new URL(System.getProperty("gensee.site", "") + "/vod/" + path).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /** RIFF/WAVE: length = bytes of the data chunk / bytes per second of the fmt chunk */
    private static int wavDuration(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id))) {
                throw new IOException("not a WAV file");
            }
            in.skipBytes(8);
            long byteRate = 0;
            while (true) {
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id);
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    in.skipBytes(size - 12);
                } else if (chunk.equals("data")) {
                    if (byteRate == 0) {
                        throw new IOException("no fmt chunk");
                    }
                    return (int) ((size & 0xffffffffL) * 1000 / byteRate);
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        }
    }
}
