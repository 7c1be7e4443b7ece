/*
 * Changes an activity window's status bar: toggles the light-status-bar flag for dark icons, or
 * marks the status bar translucent.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * 直播页状态栏
 */
public class LiveUiUtils {

    /**
     * @param dark 状态栏文字图标是否用深色
     */
    public static void setStatusBarDark(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Changes only that one bit of the current flags, so other system UI flags already set are
        // kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
