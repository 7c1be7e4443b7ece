/*
 * Builds an AlertDialog that cannot be dismissed by back or an outside tap, and attaches the
 * button handlers once it is shown. Each button then dismisses the dialog and passes its button
 * constant and view to its own listener. A null confirmText falls back to a default label.
 */
package com.prisavan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * 确认对话框：标题可空；没有取消文字时只有确认按钮
 */
public class ConfirmDialog {
    public interface ConfirmListener {
        /**
         * @param tag  按下的按钮（DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE）
         * @param view 按钮视图
         */
        void onConfirm(int tag, View view);
    }

    public static AlertDialog show(Context context, String title, String msg, String confirmText, ConfirmListener confirm,
                                   String cancelText, ConfirmListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false);
        // The button listeners are null here because getButton returns null until the dialog has
        // been shown; the real handlers are attached in onShow.
        builder.setPositiveButton(confirmText == null ? "确定" : confirmText, null);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            bind(dialog, DialogInterface.BUTTON_POSITIVE, confirm);
            bind(dialog, DialogInterface.BUTTON_NEGATIVE, cancel);
        });
        dialog.show();
        return dialog;
    }

    private static void bind(AlertDialog dialog, int which, ConfirmListener listener) {
        Button button = dialog.getButton(which);
        // Without cancelText there is no negative button, so getButton returns null and the cancel
        // listener is never bound.
        if (button != null) {
            button.setOnClickListener(v -> {
                // The dialog closes before the listener runs, whether or not a listener was given.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm(which, v);
                }
            });
        }
    }
}
