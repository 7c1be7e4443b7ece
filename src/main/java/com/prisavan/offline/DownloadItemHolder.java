/*
 * Base for a list row bound to one DownloadVideoInfo: the constructor injects the subclass's
 * annotated views from the given view. update rebinds the row to another record when the holder is
 * reused. Subclasses receive the download events through the six abstract methods.
 */
package com.prisavan.offline;

import android.view.View;

import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;

/**
 * 录播下载条目：注入子类的 @ViewInject 控件，接收 DownloadVideoManager 的下载回调
 */
public abstract class DownloadItemHolder {
    protected DownloadVideoInfo downloadInfo;

    public DownloadItemHolder(View view, DownloadVideoInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        x.view().inject(this, view);
    }

    public void update(DownloadVideoInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
