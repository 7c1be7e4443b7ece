/*
 * Measures study time by adding up elapsed-realtime intervals between resume and pause. On stop it
 * sends the total in whole seconds to /live/addstudytime, then resets. A resumedAt of 0 means no
 * interval is open, so repeated resume or pause calls are harmless.
 */
package com.prisavan.utils;

import android.content.Context;
import android.os.SystemClock;

import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.Map;

/**
 * 学习时长统计：resume 到 pause 之间的时间累计，stop 时把累计秒数发给服务器
 */
public class ChatStateListener extends AudioControl {
    private final String module;
    private long resumedAt;
    private long watched;

    public ChatStateListener(Context context, String module, HomeSelectCourse.CourseListBean course) {
        super(context);
        this.module = module;
        this.course = course;
    }

    public void resume() {
        // A second resume keeps the first start time, so the open interval is not cut short.
        if (resumedAt == 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (resumedAt != 0) {
            watched += SystemClock.elapsedRealtime() - resumedAt;
        }
        resumedAt = 0;
    }

    @Override
    public void stop() {
        super.stop();
        // Closes any open interval so time up to stop is counted.
        pause();
        // Under one second nothing is sent; 2500 ms sends "2", and the leftover 500 ms is dropped
        // by the reset below.
        if (watched >= 1000) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", com.prisavan.App.loadAccount(context).getUid());
            params.put("module", module == null ? "" : module);
            params.put("courseid", course == null ? "" : course.getId());
            params.put("seconds", String.valueOf(watched / 1000));
            post("/live/addstudytime", "【直播】学习时长", params);
        }
        watched = 0;
    }
}
