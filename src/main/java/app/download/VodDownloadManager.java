/*
 * Keeps the app's download records, loaded from a local xUtils database, in an in-memory list, and
 * forwards start, stop, delete and auto-next calls to an externally assigned VodDownLoader. As
 * that downloader's listener, each callback looks up the record for the vodid, copies the
 * downloader's current status into it, writes it back to the database, and then passes the event
 * on to one optional downstream listener. Finished and unfinished lists are built by comparing
 * each record's stored state with the FINISH status. While downloader is null, start returns 7,
 * and stop, delete and auto-next do nothing.
 */
package app.download;

import android.text.TextUtils;

import com.prisavan.zhanshi.ZhanShiDownloadInfo;
import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VodDownloadManager implements VodDownLoader.OnDownloadListener {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built manager.
     */
    public static volatile VodDownloadManager instance;

    private DbManager db;
    /**
     * Holds the same objects that the callbacks update, so lists built from it show fresh state
     * and progress without another database read.
     */
    private final List<ZhanShiDownloadInfo> downloadInfos = new ArrayList<ZhanShiDownloadInfo>();

    private VodDownloadManager() {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("zhanshivodytk").setDbVersion(1));
            // Rows are loaded only here, once. After that, downloadInfos stays in step through
            // this class's add and remove methods and the downloader callbacks.
            List<ZhanShiDownloadInfo> temps = db.selector(ZhanShiDownloadInfo.class).findAll();
            if (temps != null) {
                for (ZhanShiDownloadInfo temp : temps) {
                    downloadInfos.add(temp);
                }
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static VodDownloadManager getInstance() {
        // The unsynchronized check avoids locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (VodDownloadManager.class) {
                if (instance == null) {
                    instance = new VodDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reuses the row matching both label and vodid, or creates and saves a new one, then makes
     * sure the in-memory list holds that instance and asks the downloader to start the vodid.
     */
    public void addDownload(String vodid, String label, String categoryLabel, boolean cover, long fileSizes) throws DbException {
        // 下载数据库操作
        ZhanShiDownloadInfo download = db.selector(ZhanShiDownloadInfo.class).where("label", "=", label).and("vodid", "=", vodid).findFirst();
        if (download == null) {
            download = new ZhanShiDownloadInfo();
            download.setAutoRename(false);
            download.setAutoResume(true);
            download.setLabel(label);
            download.setVodid(vodid);
            download.setCategorylabel(categoryLabel);
            // A size of zero or less leaves the record's file length at its default.
            if (fileSizes > 0) {
                download.setFileLength(fileSizes);
            }
            download.setFileSavePath(null);
            download.setState(VodDownLoadStatus.WAIT.getStatus());
            // saveBindingId inserts the row and binds the generated id onto the object, which the
            // later update and delete calls rely on.
            db.saveBindingId(download);
        }
        // When an equal record is already listed, this exact instance replaces it at the same
        // index, so the order is kept and callbacks update the object the database returned.
        if (downloadInfos.contains(download)) {
            int index = downloadInfos.indexOf(download);
            downloadInfos.remove(download);
            downloadInfos.add(index, download);
        } else {
            downloadInfos.add(download);
        }
        // Start is requested even when the record already existed, so adding again also resumes
        // it.
        startDownload(vodid);
    }

    /**
     * Passes on the downloader's result code unchanged.
     */
    public int startDownload(String vodid) {
        if (downloader != null) {
            return downloader.download(vodid);
        }
        return 7;
    }

    //获取已完成的info列表
    public List<ZhanShiDownloadInfo> getFinishedDownloads() {
        List<ZhanShiDownloadInfo> finishedDownloads = new ArrayList<>();
        if (downloadInfos != null) {
            for (ZhanShiDownloadInfo info :
                    downloadInfos) {
                if (info.getState() == VodDownLoadStatus.FINISH.getStatus()) {
                    finishedDownloads.add(info);
                }
            }
        }
        return finishedDownloads;
    }

    public List<ZhanShiDownloadInfo> getUnfinishedDownloads() {
        List<ZhanShiDownloadInfo> unfinishedDownloads = new ArrayList<>();
        if (downloadInfos != null) {
            for (ZhanShiDownloadInfo info :
                    downloadInfos) {
                // Any state other than FINISH counts, including the -2 given when the downloader
                // no longer lists the vodid.
                if (info.getState() != VodDownLoadStatus.FINISH.getStatus()) {
                    unfinishedDownloads.add(info);
                }
            }
        }
        return unfinishedDownloads;
    }

    // 下载器
    public VodDownLoader downloader;
    // 管理跟传递的IDownloadCallback
    public VodDownLoader.OnDownloadListener downloadListener;


    // IDownloadCallback ############## 各种回调
    @Override
    public void onDLError(String vodid, int code) {
        try {
            // If no record is found, download is null and the setter throws; the catch swallows
            // that, so the downstream listener is still told of the event.
            ZhanShiDownloadInfo download = findInfo(vodid);
            download.setState(getDownloadStatus(vodid));
            updateInfo(download);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadListener != null) {
            downloadListener.onDLError(vodid, code);
        }
    }

    @Override
    public void onDLFinish(String vodid, String filePath) {
        try {
            ZhanShiDownloadInfo download = findInfo(vodid);
            // The path is set before the state so that a single update writes both.
            download.setFileSavePath(filePath);
            download.setState(getDownloadStatus(vodid));
            updateInfo(download);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadListener != null) {
            downloadListener.onDLFinish(vodid, filePath);
        }
    }

    @Override
    public void onDLPosition(String vodid, int pos) {
        try {
            ZhanShiDownloadInfo download = findInfo(vodid);
            // Every position event costs a database write, since progress and state are stored
            // together.
            download.setProgress(pos);
            download.setState(getDownloadStatus(vodid));
            updateInfo(download);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadListener != null) {
            downloadListener.onDLPosition(vodid, pos);
        }
    }

    @Override
    public void onDLPrepare(String vodid) {
        try {
            ZhanShiDownloadInfo download = findInfo(vodid);
            download.setState(getDownloadStatus(vodid));
            updateInfo(download);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (downloadListener != null) {
            downloadListener.onDLPrepare(vodid);
        }
    }

    @Override
    public void onDLStart(String vodid) {
        try {
            ZhanShiDownloadInfo download = findInfo(vodid);
            download.setState(getDownloadStatus(vodid));
            updateInfo(download);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadListener != null) {
            downloadListener.onDLStart(vodid);
        }
    }

    @Override
    public void onDLStop(String vodid) {
        try {
            ZhanShiDownloadInfo download = findInfo(vodid);
            download.setState(getDownloadStatus(vodid));
            updateInfo(download);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadListener != null) {
            downloadListener.onDLStop(vodid);
        }
    }

    /**
     * 列表中的记录（回调更新它），不在列表中时取数据库中的
     */
    private ZhanShiDownloadInfo findInfo(String vodid) throws DbException {
        // Searching the list first means the callback changes the shared object; the database
        // fallback returns a separate object that the in-memory lists do not hold, or null when no
        // row exists.
        for (ZhanShiDownloadInfo info : downloadInfos) {
            if (TextUtils.equals(vodid, info.getVodid())) {
                return info;
            }
        }
        // Only vodid is matched here and the first row wins, whereas addDownload looks rows up by
        // label and vodid together.
        return db.selector(ZhanShiDownloadInfo.class).where("vodid", "=", vodid).findFirst();
    }

    public List<VodDownLoadEntity> getDownloadEntities() {
        if (downloader == null) {
            return null;
        }
        return downloader.getDownloadList();
    }

    public void updateInfo(ZhanShiDownloadInfo info) throws DbException {
        db.update(info);
    }

    /**
     * Scans the downloader's live list by id and returns that task's status; for example, a vodid
     * absent from the list returns -2.
     */
    public int getDownloadStatus(String vodid) {
        for (int i = 0; i < getDownloadEntities().size(); i++) {
            VodDownLoadEntity downLoadEntity = getDownloadEntities().get(i);
            if (TextUtils.equals(vodid, downLoadEntity.getDownLoadId())) {
                return downLoadEntity.getnStatus();
            }
        }
        return -2;
    }

    public void stopDownloads(List<String> vodids) {
        if (downloader != null) {
            for (int i = 0; i < vodids.size(); i++) {
                downloader.stop(vodids.get(i));
            }
        }
    }

    public void deleteDownload(String vodid) {
        if (downloader != null) {
            // The downloader's copy is removed first; the database row and the in-memory record
            // are removed only while a downloader is set.
            downloader.delete(vodid);
            try {
                ZhanShiDownloadInfo info = db.selector(ZhanShiDownloadInfo.class).where("vodid", "=", vodid).findFirst();
                db.delete(info);
                downloadInfos.remove(info);
                updateInfo(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the record from the database and the list without asking the downloader to stop or
     * delete the task.
     */
    public void removeInfo(ZhanShiDownloadInfo info) {
        try {
            db.delete(info);
            downloadInfos.remove(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置下载监听
     */
    public void setDownloadListener(VodDownLoader.OnDownloadListener listener) {
        // Only one downstream listener is held; setting another replaces it, and null stops
        // forwarding.
        downloadListener = listener;
    }

    @Override
    public void onRecordInfo(String downloadId, long recordId, long time, long fileSize) {
    }

    public void setAutoDownloadNext(boolean isAutoDownloadNext) {
        if (downloader != null) {
            downloader.setAutoDownloadNext(isAutoDownloadNext);
        }
    }

    /**
     * Returns the live list itself, so changes the caller makes alter the manager's state.
     */
    public List<ZhanShiDownloadInfo> getDownloadInfos() {
        List<ZhanShiDownloadInfo> localDownloads = new ArrayList<>();
        if (downloadInfos != null) {
            localDownloads = downloadInfos;
        }
        return localDownloads;
    }

}
