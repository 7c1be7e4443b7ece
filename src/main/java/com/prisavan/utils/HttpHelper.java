/*
 * Sends a form-encoded POST through the shared App.requestQueue. Volley calls getParams to build
 * the body and passes the response string or the error to the given listeners.
 */
package com.prisavan.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.prisavan.App;

import java.util.Map;

/**
 * Volley 表单 POST，响应为字符串
 */
public class HttpHelper {
    /**
     * @param tag  请求标记，可用 App.requestQueue.cancelAll(tag) 取消
     * @param desc 接口说明，仅用于日志
     */
    public static void post(Context context, Object tag, String url, String desc, final Map<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        LogUtil2.debug("HttpHelper", desc + " " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map itself, so changes made to it before the body is
                // encoded are still sent.
                return params;
            }
        };
        // The tag lets cancelAll drop the request; UpgradeChecker passes itself as the tag.
        request.setTag(tag);
        App.requestQueue.add(request);
    }
}
