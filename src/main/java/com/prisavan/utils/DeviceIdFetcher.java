/*
 * Reads ANDROID_ID on a new thread and posts the result to the main looper, so the callback always
 * runs on the UI thread. Only the application context is captured by the thread.
 */
package com.prisavan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * 在后台线程读取系统设备标识（ANDROID_ID），在主线程回调；取不到时回调空串
 */
public class DeviceIdFetcher {
    public interface Callback {
        void onResult(String result);
    }

    private final Callback callback;

    public DeviceIdFetcher(Callback callback) {
        this.callback = callback;
    }

    public void fetch(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id becomes "", so the callback never receives null.
            final String result = id == null ? "" : id;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }).start();
    }
}
