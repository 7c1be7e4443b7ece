/*
 * Runnable posted to the activity handler once a VOD id for download is known. Running it opens
 * the download dialog with the current video and handout download states, the room title and the
 * handout path. It passes itself to DownloadResultCallback, so the dialog's choice reaches the
 * same id.
 */
package com.prisavan.zhanshi.activity;

import dialog.DownloadDialog;

import download.HandoutDownloader;
import download.VideoDownloader;

class DownloadTask2 implements Runnable {
    final DownloadVodListener listener;
    final String vodId;

    DownloadTask2(DownloadVodListener listener, String vodId) {
        this.listener = listener;
        this.vodId = vodId;
    }

    @Override
    public void run() {
        // Both download states are read when the task runs, not when it is created.
        new DownloadDialog(listener.activity,
                new DownloadResultCallback(this)).show(VideoDownloader.getDownloadState(vodId),
                HandoutDownloader.getDownloadState(listener.activity.context, listener.activity.course.getId(),
                        "", "26",
                        listener.activity.liveParameters.getKejian(), listener.activity.liveParameters.getKejianId(), false),
                listener.activity.liveTitle, listener.activity.liveParameters.getKejian());
    }
}
