/*
 * Posts the JSON log array as form field "logs" over a blocking HttpURLConnection, reads the whole
 * reply, and on errcode 0 resets App.pendingLogs. The call blocks the calling thread, and network
 * and JSON errors propagate to the caller.
 */
package com.prisavan.utils;

import com.prisavan.App;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 上传待发送日志（在调用线程同步执行）；服务器确认后清空已发送的日志
 */
public class LogUploader {
    public static void upload(JSONArray logs) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(App.apiBaseUrl + "/applog/upload").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // The array is serialised and then URL-encoded, so the whole log list travels as one
            // form value.
            out.write(("logs=" + URLEncoder.encode(logs.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        // The identity check clears pendingLogs only if it is still the array that was sent; an
        // array swapped in during the upload is kept. A reply without errcode reads as 0 through
        // optInt.
        if (new JSONObject(body.toString("UTF-8")).optInt("errcode") == 0 && App.pendingLogs == logs) {
            App.pendingLogs = new JSONArray();
        }
    }
}
