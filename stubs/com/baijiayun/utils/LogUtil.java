/* Stand-in for the Baijiayun SDK's log utility: writes to logcat when enabled and appends to
 * brtc.log in the log folder once one is set. */
package com.baijiayun.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtil {
    private static boolean out2logcat = true;
    private static String logDirPath;

    public static void setOut2logcat(boolean out) {
        out2logcat = out;
    }

    public static void setLogDirPath(String path) {
        logDirPath = path;
    }

    public static void i(String tag, String msg) {
        if (out2logcat) {
            Log.i(tag, msg);
        }
        if (logDirPath == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(logDirPath, "brtc.log"), true)) {
            writer.write(tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("LogUtil", e);
        }
    }
}
