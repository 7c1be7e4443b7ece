/*
 * Handles the download dialog's two choices by starting a video or a handout download for the
 * current live room. Every input comes from the DownloadTask2 it was built with, that task's
 * listener and the listener's activity.
 */
package com.prisavan.zhanshi.activity;

import android.text.TextUtils;

import dialog.DownloadDialog;

import com.prisavan.activities.BaseActivity;

import download.HandoutDownloader;
import download.VideoDownloader;

class DownloadResultCallback implements DownloadDialog.OnDownloadChoiceListener {
    final DownloadTask2 task;

    DownloadResultCallback(DownloadTask2 task) {
        this.task = task;
    }

    @Override
    public void onDownloadVideo() {
        // Uses the VOD id the task received from the VOD site and the activity's vodStorage.
        // DownloadVodListener has already checked that vodStorage is at least 1.
        VideoDownloader.startDownload(true,
                ((BaseActivity) task.listener.activity.context),
                task.listener.downloadFlag,
                "", "", task.listener.activity.course.getTitle(),
                task.listener.activity.course.getId(),
                "", "",
                "直播正式课", "26",
                task.listener.activity.liveTitle,
                task.vodId,
                true, true, task.listener.activity.vodStorage);

    }

    @Override
    public void onDownloadHandout() {
        // A missing parameter set or an empty handout path ends here with a toast saying the
        // handout is empty, so HandoutDownloader is never started without a path.
        if (task.listener.activity.liveParameters == null ||
                TextUtils.isEmpty(task.listener.activity.liveParameters.getKejian())) {
            task.listener.activity.showToast("讲义为空，无法下载");
        } else {
            HandoutDownloader.startDownload(((BaseActivity) task.listener.activity.context),
                    task.listener.downloadFlag,
                    task.listener.activity.liveParameters.getKejian(), "", "", task.listener.activity.course.getTitle(),
                    task.listener.activity.course.getId(),
                    "", "",
                    "直播正式课", "26", "",
                    task.listener.activity.liveTitle,
                    "", "", "",task.listener.activity.liveParameters.getKejianId(),
                    true, true);
        }
    }
}
