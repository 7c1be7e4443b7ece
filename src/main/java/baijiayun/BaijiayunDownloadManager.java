/*
 * Keeps one download manager for each process, with one DownloadTask per vodid in memory. The
 * manager is also the listener of every task. Saved records supply the status and byte counts when
 * a task is first requested, and progress, finish and error callbacks write status, percent,
 * length and path back to the record found by video id. Deleting a task removes it from the map,
 * detaches the listener, cancels it and deletes its record, so a later request builds a new task.
 */
package baijiayun;

import android.content.Context;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 百家云视频下载管理：记录保存在数据库 baijiayundownload，每个 vodid 一个 DownloadTask；
 * 任务的进度、完成与出错也写回记录（没有页面显示它时记录同样更新）
 */
public class BaijiayunDownloadManager implements DownloadTask.Listener {
    /**
     * Created lazily under the class lock, so the Context from the first getInstance call fixes
     * the download directory.
     */
    private static BaijiayunDownloadManager instance;

    /**
     * This stays null if opening the database throws, because the error is only logged.
     */
    private DbManager db;
    private final String dir;
    /**
     * The task cache, keyed by vodid; a task stays here until deleteDownload removes it.
     */
    private final Map<Long, DownloadTask> tasks = new HashMap<>();

    private BaijiayunDownloadManager(Context context) {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("baijiayundownload").setDbVersion(1));
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // A path under the app's external files directory that every task saves into.
        dir = context.getExternalFilesDir("") + "/ytk/baijiayun/";
    }

    public static synchronized BaijiayunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new BaijiayunDownloadManager(context);
        }
        return instance;
    }

    /**
     * 未完成的下载
     */
    public List<BaijiayunDownloadInfo> getDownloadList() {
        List<BaijiayunDownloadInfo> list = null;
        try {
            // Selects every record whose stored state differs from the Finish type, so waiting,
            // running, paused and failed downloads are all listed.
            list = db.selector(BaijiayunDownloadInfo.class).where("state", "!=", DownloadTask.TaskStatus.Finish.getType()).findAll();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // Callers always get a list, which is empty when the query fails or finds nothing.
        return list == null ? new ArrayList<BaijiayunDownloadInfo>() : list;
    }

    /**
     * vodid 的下载任务，首次取时按保存的记录恢复状态与进度
     */
    public DownloadTask getDownloadTask(long vodid, int type) {
        DownloadTask task = tasks.get(vodid);
        if (task == null) {
            task = new DownloadTask(vodid, type, null, dir, this);
            BaijiayunDownloadInfo info = find(vodid);
            if (info != null) {
                // The stored state is used as an index into TaskStatus.values().
                task.setTaskStatus(DownloadTask.TaskStatus.values()[info.getState()]);
                task.getVideoDownloadInfo().totalLength = info.getFileLength();
                // Rebuilds the byte count from the stored percent using integer arithmetic: a
                // length of 2000 at 37 percent gives 740.
                task.getVideoDownloadInfo().downloadLength = info.getFileLength() * info.getProgress() / 100;
            }
            tasks.put(vodid, task);
        }
        return task;
    }

    public void startDownload(BaijiayunDownloadInfo info) {
        getDownloadTask(Long.parseLong(info.getVodid()), info.getType()).start();
    }

    public void pauseDownload(BaijiayunDownloadInfo info) {
        getDownloadTask(Long.parseLong(info.getVodid()), info.getType()).pause();
    }

    /**
     * 停止任务并删除其文件与记录；删除后任务不再回调
     */
    public void deleteDownload(BaijiayunDownloadInfo info) throws DbException {
        DownloadTask task = getDownloadTask(Long.parseLong(info.getVodid()), info.getType());
        // The task is dropped from the cache before it is cancelled, so a later getDownloadTask
        // for this vodid creates a new task instead of returning the cancelled one.
        tasks.remove(Long.parseLong(info.getVodid()));
        // The listener is detached before cancel, so no callback can call save and write to a
        // record that is about to be deleted.
        task.setDownloadListener(null);
        task.cancel();
        // If this delete throws, the task has already been cancelled and removed from the cache.
        db.delete(info);
    }

    public void updateDownloadInfo(BaijiayunDownloadInfo info) throws DbException {
        db.update(info);
    }

    private BaijiayunDownloadInfo find(long vodid) {
        try {
            return db.selector(BaijiayunDownloadInfo.class).where("vodid", "=", String.valueOf(vodid)).findFirst();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
            return null;
        }
    }

    private void save(DownloadTask task) {
        // The record is found by the task's video id. If it has been deleted, nothing is written.
        BaijiayunDownloadInfo info = find(task.getVideoDownloadInfo().videoId);
        if (info != null) {
            info.setState(task.getTaskStatus().getType());
            // Fractional progress is truncated, so 42.9 is stored as 42.
            info.setProgress((int) task.getProgress());
            info.setFileLength(task.getTotalLength());
            info.setFileSavePath(task.getVideoFilePath());
            try {
                db.update(info);
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
    }

    @Override
    public void onProgress(DownloadTask task, int percent) {
        save(task);
    }

    @Override
    public void onFinish(DownloadTask task) {
        save(task);
    }

    @Override
    public void onError(DownloadTask task) {
        save(task);
    }
}
