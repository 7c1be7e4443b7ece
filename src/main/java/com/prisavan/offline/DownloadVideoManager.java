/*
 * Keeps recorded-lesson downloads in the videodownload database and in downloadInfos, which the
 * constructor fills with every stored row on the first getInstance. startDownload finds or creates
 * the row for a urlid and starts an xUtils GET that saves to disk. Its DownloadCallback writes
 * each state change to the database and forwards it to whichever DownloadItemHolder is attached.
 * callbacks holds one entry per running urlid from the request's start until onFinished, so
 * starting again while it runs only rebinds the holder. Stopping cancels the request, and the
 * cancel callback records STOPPED.
 */
package com.prisavan.offline;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录播视频下载管理：xUtils HTTP 下载，记录保存在数据库 videodownload，回调交给条目的 DownloadItemHolder
 */
public class DownloadVideoManager {
    /**
     * Created on the first getInstance call, which also loads the table.
     */
    private static DownloadVideoManager instance;

    DbManager db;
    /**
     * Every row, finished or not, in load and insertion order; getDownloadList filters it.
     */
    final List<DownloadVideoInfo> downloadInfos = new ArrayList<>();
    // 进行中的下载，键为 urlid
    private final Map<String, DownloadCallback> callbacks = new HashMap<>();

    private DownloadVideoManager() {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("videodownload").setDbVersion(1));
            // A failed open or query is only logged, leaving the list empty.
            List<DownloadVideoInfo> infos = db.selector(DownloadVideoInfo.class).findAll();
            if (infos != null) {
                downloadInfos.addAll(infos);
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static synchronized DownloadVideoManager getInstance() {
        if (instance == null) {
            instance = new DownloadVideoManager();
        }
        return instance;
    }

    /**
     * 未完成的下载
     */
    public List<DownloadVideoInfo> getDownloadList() {
        List<DownloadVideoInfo> list = new ArrayList<>();
        for (DownloadVideoInfo info : downloadInfos) {
            // Uses the converted state, so rows with unknown stored values count as not finished.
            if (info.getState() != DownloadState.FINISHED) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 开始（或继续）下载 urlid 对应的记录，没有记录时新建；已在下载时只换接收回调的 holder
     */
    public void startDownload(String url, String label, String urlid, String savePath, String categorylabel,
                              boolean autoResume, boolean autoRename, DownloadItemHolder holder) throws DbException {
        DownloadVideoInfo info = null;
        // The loop does not stop at the first hit, so if two rows share a urlid the last one wins.
        for (DownloadVideoInfo temp : downloadInfos) {
            if (temp.getUrlid().equals(urlid)) {
                info = temp;
            }
        }
        // A new row is saved as WAITING and added to the list. An existing row keeps its stored
        // url, path and flags, while the request below is built from the arguments.
        if (info == null) {
            info = new DownloadVideoInfo();
            info.setUrl(url);
            info.setLabel(label);
            info.setUrlid(urlid);
            info.setFileSavePath(savePath);
            info.setCategorylabel(categorylabel);
            info.setAutoResume(autoResume);
            info.setAutoRename(autoRename);
            info.setState(DownloadState.WAITING);
            db.saveBindingId(info);
            downloadInfos.add(info);
        }
        // The holder is pointed at this row even when no new request starts.
        if (holder != null) {
            holder.update(info);
        }
        DownloadCallback callback = callbacks.get(urlid);
        if (callback != null) {
            // Only the receiver changes; the running request and its row stay the same, and a null
            // holder detaches the screen from the events.
            callback.holder = holder;
            return;
        }
        callback = new DownloadCallback(info, holder);
        callbacks.put(urlid, callback);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        // The returned Cancelable is kept for stopDownload.
        callback.cancelable = x.http().get(params, callback);
    }

    public void stopDownload(DownloadVideoInfo info) {
        // Does nothing for a urlid with no running request; STOPPED is written later by
        // onCancelled, not here.
        DownloadCallback callback = callbacks.get(info.getUrlid());
        if (callback != null) {
            callback.cancelable.cancel();
        }
    }

    /**
     * 停止下载并删除记录与已下载的文件
     */
    public void removeDownload(DownloadVideoInfo info) throws DbException {
        // The request is cancelled before the row and file are removed.
        stopDownload(info);
        db.delete(info);
        downloadInfos.remove(info);
        new File(info.getFileSavePath()).delete();
    }

    private class DownloadCallback implements Callback.ProgressCallback<File> {
        private final DownloadVideoInfo info;
        private DownloadItemHolder holder;
        private Callback.Cancelable cancelable;

        DownloadCallback(DownloadVideoInfo info, DownloadItemHolder holder) {
            this.info = info;
            this.holder = holder;
        }

        /**
         * Writes the whole row, so progress and length set just before are saved along with the
         * state.
         */
        private void save(DownloadState state) {
            info.setState(state);
            try {
                db.update(info);
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }

        @Override
        public void onWaiting() {
            save(DownloadState.WAITING);
            if (holder != null) {
                holder.onWaiting();
            }
        }

        @Override
        public void onStarted() {
            save(DownloadState.STARTED);
            if (holder != null) {
                holder.onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Progress reports with isDownloading false are ignored.
            if (!isDownloading) {
                return;
            }
            info.setFileLength(total);
            // Example: total 200 and current 50 give 25; a total of 0 or less gives 0.
            info.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            save(DownloadState.STARTED);
            // The holder is called before the time and byte count below are replaced, so it still
            // sees the previous report's values.
            if (holder != null) {
                holder.onLoading(total, current);
            }
            // 本次的时间与字节数，供下次计算速度
            info.setLoadingdata(System.currentTimeMillis());
            info.setCurrentold(current);
        }

        @Override
        public void onSuccess(File result) {
            // Forced to 100 so a finished row shows complete even if the last loading report was
            // lower.
            info.setProgress(100);
            save(DownloadState.FINISHED);
            if (holder != null) {
                holder.onSuccess(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            save(DownloadState.ERROR);
            if (holder != null) {
                holder.onError(ex, isOnCallback);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // Cancelling through stopDownload ends here, so a stopped download is saved as
            // STOPPED, not CANCEL.
            save(DownloadState.STOPPED);
            if (holder != null) {
                holder.onCancelled(cex);
            }
        }

        @Override
        public void onFinished() {
            // Runs after success, error or cancel; removing the entry lets a later startDownload
            // issue a new request.
            callbacks.remove(info.getUrlid());
        }
    }
}
