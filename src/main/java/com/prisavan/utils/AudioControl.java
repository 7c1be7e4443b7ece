/*
 * Runs a caller's task on the main thread every PERIOD ms and sends watch records to the server.
 * start stores the task and arms the timer. setRunning(false) cancels the pending tick but keeps
 * the task, setRunning(true) re-arms it, and stop drops the task. The first run comes PERIOD after
 * start or resume, not at once. report posts a form carrying the current type field, which the
 * reportX methods overwrite first; subclasses reuse post for their own endpoints.
 */
package com.prisavan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;

import java.util.HashMap;
import java.util.Map;

/**
 * 听课时长记录：start 后每 PERIOD 毫秒在主线程执行一次任务，setRunning(false) 暂停、setRunning(true) 继续，
 * stop 结束；report 系列把一次观看记录发给服务器
 */
public class AudioControl {
    /**
     * 任务周期（毫秒）
     */
    public static final long PERIOD = 10000;
    protected final Context context;
    protected HomeSelectCourse.CourseListBean course;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String type = "watch";
    private Runnable task;
    private boolean running;
    /**
     * Reposts only while a task is set, so a tick that still runs after stop() ends the chain
     * instead of scheduling another.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (task != null) {
                task.run();
                handler.postDelayed(this, PERIOD);
            }
        }
    };

    public AudioControl(Context context) {
        this.context = context;
    }

    public void setCourse(HomeSelectCourse.CourseListBean course) {
        this.course = course;
    }

    /**
     * 记录类型，如 watchlive、watchvod
     */
    public void setType(String type) {
        this.type = type;
    }

    public void start(Runnable task) {
        this.task = task;
        setRunning(true);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        // Pending ticks are removed before posting, so repeated setRunning(true) calls never stack
        // timers that would run the task twice per period.
        handler.removeCallbacks(tick);
        if (running && task != null) {
            handler.postDelayed(tick, PERIOD);
        }
    }

    public void stop() {
        task = null;
        setRunning(false);
    }

    public void reportPreview(String channelNumber, String module) {
        type = "watchpreview";
        // With no course set, an empty course id is sent instead of failing.
        report(channelNumber, module, course == null ? "" : course.getId());
    }

    public void reportLive(String channelNumber, String module) {
        type = "watchlive";
        report(channelNumber, module, course == null ? "" : course.getId());
    }

    public void reportReplay(String channelNumber, String module) {
        type = "watchvod";
        report(channelNumber, module, course == null ? "" : course.getId());
    }

    /**
     * type is shared state, so after a reportX call a plain report() sends that call's type, not
     * the one given to setType.
     */
    public void report(String channelNumber, String module, String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("channelnumber", channelNumber);
        params.put("module", module);
        params.put("courseid", courseId);
        params.put("type", type);
        post("/live/addwatchrecord", "【直播】听课时长记录", params);
    }

    protected void post(String path, String desc, Map<String, String> params) {
        // The runtime simple class name is both the request tag and the log tag, so a subclass's
        // requests carry the subclass name.
        HttpHelper.post(context, getClass().getSimpleName(), App.apiBaseUrl + path, desc, params,
                response -> LogUtil2.debug(getClass().getSimpleName(), response),
                error -> LogUtil2.e(getClass().getSimpleName(), desc + " " + error));
    }
}
