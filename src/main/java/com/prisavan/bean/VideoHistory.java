/*
 * Holds a video's title and watch progress and serializes itself with Gson. getSharedPreferences
 * picks the online or offline history store, where these JSON strings are kept under the video id.
 */
package com.prisavan.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.prisavan.utils.AppPreferences;

/**
 * 视频观看记录（以视频 id 为键、JSON 形式存入 AppPreferences）；progress 为毫秒，-1 表示已看完
 */
public class VideoHistory {
    private String title;
    private long progress;

    /**
     * @param offline true 为离线（已下载）视频的记录文件，false 为在线视频的
     */
    public static AppPreferences getSharedPreferences(Context context, boolean offline) {
        // Builds a new AppPreferences on every call; the flag only chooses which file name is
        // used.
        return new AppPreferences(context, offline ? "video_history_offline" : "video_history", Context.MODE_PRIVATE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Both fields go into the JSON, so a -1 progress is stored as is.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
