/*
 * Keeps at most one progress dialog in a static field. show dismisses any previous dialog before
 * creating a new one, and dismiss hides the dialog and clears the field.
 */
package com.prisavan.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载框
 */
public class LoadingDialogs {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        show(context, "", true);
    }

    public static void show(Context context, String msg, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when not showing, so the static field no longer refers to the old dialog
        // and its context.
        dialog = null;
    }
}
