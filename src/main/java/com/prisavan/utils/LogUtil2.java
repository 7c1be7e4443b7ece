/*
 * Wraps android.util.Log behind the App.enableLogs switch, which is checked on every call, so
 * changing it takes effect at once. String.valueOf turns a null message into the text "null".
 */
package com.prisavan.utils;

import android.util.Log;

import com.prisavan.App;

/**
 * 日志输出，App.enableLogs 为 false 时不输出
 */
public class LogUtil2 {
    public static void verbose(String tag, String msg) {
        if (App.enableLogs) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (App.enableLogs) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (App.enableLogs) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (App.enableLogs) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
