/*
 * Forwards a click to onSafeClick only when ClickThrottle allows it, using a 1000 ms window shared
 * with all other throttled clicks.
 */
package com.prisavan.utils;

import android.view.View;

/**
 * 一秒内只响应一次的点击
 */
public abstract class SafeClickListener implements View.OnClickListener {

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isValidClick(1000)) {
            onSafeClick(v);
        }
    }
}
