/*
 * Builds a two-item AlertDialog for video and handout, each label carrying a status suffix from
 * STATE_TEXT. A tap on an item that already has a state shows a toast; a tap on an item with
 * STATE_NONE goes to the listener.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.view.ToastUtils;

/**
 * 回放下载选择：视频或讲义，各自显示下载状态；已在下载列表中的不再下载
 */
public class DownloadDialog {
    public interface OnDownloadChoiceListener {
        void onDownloadVideo();

        void onDownloadHandout();
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FINISHED = 2;
    /**
     * Indexed by the STATE_* values, so those constants must stay 0, 1 and 2. Any other state
     * value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] STATE_TEXT = {"", "（下载中）", "（已下载）"};
    private final Activity activity;
    private final OnDownloadChoiceListener listener;

    public DownloadDialog(Activity activity, OnDownloadChoiceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * @param videoState   视频的下载状态 STATE_*
     * @param handoutState 讲义的下载状态 STATE_*
     * @param kejian       讲义地址，空时讲义显示为暂无
     */
    public AlertDialog show(int videoState, int handoutState, String title, String kejian) {
        String[] items = {"下载视频" + STATE_TEXT[videoState],
                "下载讲义" + (TextUtils.isEmpty(kejian) ? "（暂无）" : STATE_TEXT[handoutState])};
        return new AlertDialog.Builder(activity).setTitle(title).setItems(items, (dialog, which) -> {
            // which is 0 for video and 1 for handout. The label shown for an empty kejian does not
            // change this check: handoutState alone decides.
            if ((which == 0 ? videoState : handoutState) != STATE_NONE) {
                ToastUtils.makeText(activity, "已在下载列表中", Toast.LENGTH_SHORT).show();
            } else if (which == 0) {
                listener.onDownloadVideo();
            } else {
                listener.onDownloadHandout();
            }
        }).setNegativeButton("取消", null).show();
    }
}
