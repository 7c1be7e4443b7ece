/*
 * Drives video downloads through the library's DownloadTask, keeping one task per video id in
 * memory and mirroring each task's state into the shared download table. start and stop write the
 * row and start or pause the task. The library then calls back onProgress, onFinish and onError,
 * which look the row up again by video id and write its progress and state. Every query is limited
 * to terrace 3, so rows of other platforms are never touched.
 */
package com.prisavan.download;

import android.content.Context;

import com.baijiayun.download.DownloadTask;

import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dao.DownloadInfoDao;

/**
 * 百家云视频（平台 3）的下载管理器：每个 bjyvodid 一个 DownloadTask。
 * bjystate：0 等待，1 下载中，2 已暂停，3 出错，4 已完成
 */
public class BjyDownloadManager implements DownloadTask.Listener {
    public static final int WAITING = 0, STARTED = 1, STOPPED = 2, ERROR = 3, FINISHED = 4;
    private static BjyDownloadManager ins;
    /**
     * Computed once in the constructor from the external files directory; every task saves under
     * this path.
     */
    private final String folder;
    private final Map<Long, DownloadTask> tasks = new HashMap<>();

    private BjyDownloadManager(Context context) {
        folder = context.getExternalFilesDir("") + "/ytk/bjyvod/";
    }

    /**
     * Lazily creates one shared instance under the class lock, so the folder is fixed by the first
     * caller's context.
     */
    public static synchronized BjyDownloadManager getIns(Context context) {
        if (ins == null) {
            ins = new BjyDownloadManager(context.getApplicationContext());
        }
        return ins;
    }

    /**
     * 视频 vodId 的下载任务，没有则按记录新建
     */
    public DownloadTask getTask(long vodId, int sessionId) {
        // A cached task is reused as it is, so a later sessionId is ignored for that video.
        DownloadTask task = tasks.get(vodId);
        if (task == null) {
            DownloadInfo info = find(vodId);
            // Passes the stored token when a row exists; with no row, the new task gets a null
            // token.
            task = new DownloadTask(vodId, sessionId, info == null ? null : info.getBjytoken(), folder, this);
            tasks.put(vodId, task);
        }
        return task;
    }

    public void start(DownloadInfo info) {
        // The row is marked waiting before the task starts, so the first progress callback can
        // move it to started.
        save(info, WAITING);
        // bjyvodid must parse as a long; otherwise Long.valueOf throws NumberFormatException
        // before any task starts.
        getTask(Long.valueOf(info.getBjyvodid()), 0).start();
    }

    public void stop(DownloadInfo info) {
        // Pauses first, then saves the stopped state. onProgress skips stopped rows, so a late
        // callback cannot flip the row back to started.
        getTask(Long.valueOf(info.getBjyvodid()), 0).pause();
        save(info, STOPPED);
    }

    public void delete(DownloadInfo info) throws DbException {
        // Dropping the task from the map means a later getTask for this video builds a fresh one.
        DownloadTask task = tasks.remove(Long.valueOf(info.getBjyvodid()));
        if (task != null) {
            task.cancel();
        }
        DownloadInfoDao.getInstance().db().delete(info);
        if (info.getFilesavepath() != null) {
            new File(info.getFilesavepath()).delete();
        }
    }

    public List<DownloadInfo> getNotFinishedInfoList() {
        try {
            List<DownloadInfo> list = DownloadInfoDao.getInstance().db().selector(DownloadInfo.class)
                    .where("terrace", "=", "3").and("bjystate", "!=", FINISHED).findAll();
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // Returns an empty list on a null result or a database error, never null.
        return new ArrayList<>();
    }

    @Override
    public void onProgress(DownloadTask task, int percent) {
        DownloadInfo info = find(task.getVideoDownloadInfo().videoId);
        // A row the user stopped keeps its state and progress even if the task still reports.
        if (info != null && info.getBjystate() != STOPPED) {
            info.setProgress(percent);
            save(info, STARTED);
        }
    }

    @Override
    public void onFinish(DownloadTask task) {
        DownloadInfo info = find(task.getVideoDownloadInfo().videoId);
        if (info != null) {
            info.setProgress(100);
            info.setFinishstate(1);
            info.setFinishtime(DownloadManager.now());
            info.setFilesavepath(task.getVideoDownloadInfo().targetPath);
            save(info, FINISHED);
        }
    }

    @Override
    public void onError(DownloadTask task) {
        DownloadInfo info = find(task.getVideoDownloadInfo().videoId);
        if (info != null) {
            save(info, ERROR);
        }
    }

    /**
     * Matches the video id as text because the column is a string; returns null when no row
     * matches or the query fails.
     */
    private DownloadInfo find(long vodId) {
        try {
            return DownloadInfoDao.getInstance().db().selector(DownloadInfo.class)
                    .where("terrace", "=", "3").and("bjyvodid", "=", String.valueOf(vodId)).findFirst();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The state is set on the object even if the update then fails; database errors are only
     * logged, never thrown.
     */
    private void save(DownloadInfo info, int state) {
        info.setBjystate(state);
        try {
            DownloadInfoDao.getInstance().db().update(info);
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }
}
