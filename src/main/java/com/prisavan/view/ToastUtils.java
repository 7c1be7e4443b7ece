/*
 * Keeps a single static Toast. Each makeText cancels the previous toast before creating the next,
 * so rapid messages replace each other instead of queueing.
 */
package com.prisavan.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框：同一时间只保留一个 Toast
 */
public class ToastUtils {
    private static Toast toast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        return toast;
    }
}
