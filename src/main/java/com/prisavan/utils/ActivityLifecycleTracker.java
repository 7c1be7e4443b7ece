/*
 * Logs a debug line with the activity's simple class name when it saves state or is destroyed.
 * Nothing appears while LogUtil2 output is switched off.
 */
package com.prisavan.utils;

import android.app.Activity;

/**
 * 记录页面保存状态与销毁
 */
public class ActivityLifecycleTracker {
    public static void onActivitySaved(Activity activity) {
        LogUtil2.debug("ActivityLifecycle", activity.getClass().getSimpleName() + " 保存状态");
    }

    public static void onActivityDestroyed(Activity activity) {
        LogUtil2.debug("ActivityLifecycle", activity.getClass().getSimpleName() + " 销毁");
    }
}
