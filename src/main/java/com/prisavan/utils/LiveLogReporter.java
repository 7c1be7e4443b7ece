/*
 * Posts one entry-log record with user id, type, course, module and channel to /live/addlivelog,
 * and logs the reply or the error.
 */
package com.prisavan.utils;

import android.content.Context;
import android.os.Handler;

import com.prisavan.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播日志：进入直播间时记录一次（type 2：展视直播间）
 */
public class LiveLogReporter {

    /**
     * @param handler 不用：Volley 已在主线程回调
     */
    public static void report(Context context, Handler handler, String type, String courseId, String module, String channelNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", type);
        params.put("courseid", courseId);
        // A null module or channel is sent as "", but type and courseId are sent exactly as given.
        params.put("module", module == null ? "" : module);
        params.put("channelnumber", channelNumber == null ? "" : channelNumber);
        // Uses a fixed string tag, so every request from this reporter can be cancelled together.
        HttpHelper.post(context, "LiveLogReporter", App.apiBaseUrl + "/live/addlivelog", "【直播】进入直播间日志", params,
                response -> LogUtil2.debug("LiveLogReporter", response),
                error -> LogUtil2.e("LiveLogReporter", String.valueOf(error)));
    }
}
