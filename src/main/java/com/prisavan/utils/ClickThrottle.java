/*
 * One static timestamp is shared by all callers, so a valid click anywhere blocks clicks on every
 * other view for the interval.
 */
package com.prisavan.utils;

import android.os.SystemClock;

/**
 * 防止连续点击
 */
public class ClickThrottle {
    /**
     * -1 means no click yet, so the first call always passes.
     */
    private static long lastClick = -1;

    /**
     * @return 距上次有效点击已超过 interval 毫秒时为 true（并记为本次点击）
     */
    public static synchronized boolean isValidClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < interval) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
