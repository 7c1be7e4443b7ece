/*
 * Extends AudioControl to reuse its timer and post helper, and adds one call that saves a playback
 * position.
 */
package com.prisavan.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 观看位置记录：定时任务同 AudioControl，savePlayRecord 把位置（秒）存到服务器，
 * /live/getlastplayposition 据此返回上次位置
 */
public class LiveRecordManager extends AudioControl {

    public LiveRecordManager(Context context) {
        super(context);
    }

    public void savePlayRecord(String code, String position, String module, String liveType, String title, String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", com.prisavan.App.loadAccount(context).getUid());
        params.put("code", code);
        params.put("position", position);
        // The module argument goes under the "type" key and liveType under "livetype". A null
        // liveType becomes "", while the other values are sent as given.
        params.put("type", module);
        params.put("livetype", liveType == null ? "" : liveType);
        params.put("title", title);
        params.put("courseid", courseId);
        post("/live/saveplayrecord", "【直播】保存观看位置", params);
    }
}
