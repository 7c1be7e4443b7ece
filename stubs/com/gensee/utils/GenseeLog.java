/* Stand-in for the Gensee SDK (live-class service, not served here): its log helper, writing to android.util.Log. */
package com.gensee.utils;

import android.util.Log;

public class GenseeLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
