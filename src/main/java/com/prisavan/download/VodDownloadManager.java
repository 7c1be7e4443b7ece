/*
 * Keeps one process-wide record of video-on-demand downloads in three places: an xUtils database
 * table of DownloadInfo rows, an in-memory list of the rows whose terrace is "2", and a
 * VodDownLoader that does the transfers. startDownload writes or reuses a row, puts it in the list
 * and asks the downloader to start. The downloader then reports back through the
 * OnDownloadListener methods. Each of those finds the matching row, copies the downloader's status
 * into it, saves it and forwards the event to uiCallBack. Downloading, stopping, deleting and
 * state lookups need initDownLoader to have run first, because each of them checks or reads
 * mDownloader.
 */
package com.prisavan.download;

import android.content.Context;
import android.text.TextUtils;

import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 点播下载管理器
 */
public class VodDownloadManager implements VodDownLoader.OnDownloadListener,
        DbManager.DbUpgradeListener {
    /**
     * Opened once in the constructor; if x.getDb throws, it stays null.
     */
    private DbManager dbManager;
    /**
     * Created by initDownLoader and null until then; the methods below then do nothing or return a
     * default value.
     */
    public VodDownLoader mDownloader;
    /**
     * A single UI listener; setUICallback replaces any earlier one, and each download callback
     * forwards to it only after the row has been saved.
     */
    public VodDownLoader.OnDownloadListener uiCallBack;
    /**
     * In-memory mirror of the rows whose terrace is "2". startDownload and newDownloadInfo add to
     * it, and delete removes from it.
     */
    private final List<DownloadInfo> downloadInfos = new ArrayList<>(); //已下载和未完下载列表
    /**
     * Volatile, so the double-checked lock in getIns hands other threads a fully built instance.
     */
    public static volatile VodDownloadManager ins;

    public static VodDownloadManager getIns() {
        // The outer check avoids taking the lock on every call; the inner one, under the lock,
        // stops two threads that both saw null from building two managers.
        if (ins == null) {
            synchronized (VodDownloadManager.class) {
                if (ins == null) {
                    ins = new VodDownloadManager();
                }
            }
        }
        return ins;
    }

    /**
     * Private, so getIns is the only way in; the list is filled once here. Rows added to the table
     * later other than through startDownload or newDownloadInfo never enter the list, though
     * findInfo still finds them in the database.
     */
    private VodDownloadManager() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("ytkdownload")
                .setDbVersion(1);
        // onUpgrade below has an empty body, so no migration step runs from this class.
        daoConfig.setDbUpgradeListener(this);
        try {
            dbManager = x.getDb(daoConfig);
            // Only rows with terrace "2" are loaded here. startDownload stamps new rows with "2"
            // so that they pass this filter on the next start.
            List<DownloadInfo> downloadInfoList = dbManager.selector(DownloadInfo.class).findAll();
            if (downloadInfoList != null) {
                for (DownloadInfo info : downloadInfoList) {
                    if (TextUtils.equals(info.getTerrace(), "2")) { //过滤出展视的数据
                        downloadInfos.add(info);
                    }
                }
            }
        } catch (DbException e) {
            // A database failure is only logged; the manager is still built, with an empty list.
            LogUtil.e(e.getMessage(), e);
        }
    }

    public void initDownLoader(Context context) {
        // Created once; later calls keep the first downloader and its path, whatever Context they
        // pass.
        if (mDownloader == null) {
            String path = context.getExternalFilesDir("") + "/ytk/zhanshivod/";
            mDownloader = VodDownLoader.instance(context, VodDownloadManager.this, path);
            // 旧下载列表的管理器用同一个下载器，并接收它的回调
            app.download.VodDownloadManager.getInstance().downloader = VodDownLoader.instance(context, app.download.VodDownloadManager.getInstance(), path);
        }
        //初始化下载器
        mDownloader.download();
    }

    public void setUICallback(VodDownLoader.OnDownloadListener callback) {
        this.uiCallBack = callback;
    }

    @Override
    public void onDLPrepare(String downloadid) {
        // findInfo returns null for an id with no row; the exception that follows lands in the
        // catch, and the UI is still told about the event.
        try {
            DownloadInfo downloadInfo = findInfo(downloadid);
            downloadInfo.setZhanshistate(getState(downloadid)); //更新下状态
            updateDownloadInfo(downloadInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (uiCallBack != null) {
            uiCallBack.onDLPrepare(downloadid);
        }
    }

    public void setAutoDownloadNext(boolean isAuto) {
        // Before initDownLoader this setting is dropped, not remembered.
        if(mDownloader != null){
            mDownloader.setAutoDownloadNext(isAuto);
        }
    }

    @Override
    public void onDLStart(String id) {
        try {
            DownloadInfo downloadInfo = findInfo(id);
            downloadInfo.setZhanshistate(getState(id));
            updateDownloadInfo(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != uiCallBack) {
            uiCallBack.onDLStart(id);
        }
    }

    @Override
    public void onDLFinish(String id, String path) {
        try {
            // Finish is the one callback that also records the saved path, finishstate 1 and a
            // finish time; the state still comes from the downloader's list.
            DownloadInfo downloadInfo = findInfo(id);
            downloadInfo.setFilesavepath(path);
            downloadInfo.setZhanshistate(getState(id));
            downloadInfo.setFinishstate(1);
            // The finish time is stored as local wall-clock text in "yyyy-MM-dd HH:mm:ss" form,
            // the same format startDownload uses for the start time.
            downloadInfo.setFinishtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
            updateDownloadInfo(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != uiCallBack) {
            uiCallBack.onDLFinish(id, path);
        }
    }

    @Override
    public void onDLStop(String id) {
        try {
            // Same order as the other callbacks: refresh the state from the downloader, save, then
            // notify the UI.
            DownloadInfo downloadInfo = findInfo(id);
            downloadInfo.setZhanshistate(getState(id));
            updateDownloadInfo(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != uiCallBack) {
            uiCallBack.onDLStop(id);
        }
    }

    /**
     * 列表中的记录（回调更新它，未完成列表才会变），不在列表中时取数据库中的
     */
    private DownloadInfo findInfo(String id) throws DbException {
        // The list object is preferred; the database fallback returns a fresh object, or null when
        // no row has this id.
        for (DownloadInfo info : downloadInfos) {
            if (TextUtils.equals(id, info.getZhanshivodid())) {
                return info;
            }
        }
        return dbManager.selector(DownloadInfo.class).where("zhanshivodid", "=", id).findFirst();
    }

    /**
     * 获取对应id的状态
     *
     * @param id
     * @return -2：未找到此项下载
     */
    public int getState(String id) {
        // -2 means the id is not in the downloader's list. Before initDownLoader, getDownloadList
        // returns null, so this loop throws at size(). Example: entries A and B, and getState("B")
        // returns B's nStatus, while "C" gives -2.
        int state = -2;
        VodDownLoadEntity entity = null;
        // getDownloadList is called again for the bound check and the access on every pass, so
        // each step asks the downloader for its list.
        for (int i = 0; i < getDownloadList().size(); i++) {
            entity = getDownloadList().get(i);
            if (TextUtils.equals(id, entity.getDownLoadId())) {
                state = entity.getnStatus();
                break;
            }
        }
        return state;
    }

    /**
     * 返回下载列表
     *
     * @return
     */
    public List<VodDownLoadEntity> getDownloadList() {
        // Null, not an empty list, while no downloader exists.
        return mDownloader == null ? null : mDownloader.getDownloadList();
    }

    @Override
    public void onDLError(String id, int error) {
        try {
            DownloadInfo downloadInfo = findInfo(id);
            downloadInfo.setZhanshistate(getState(id)); //更新下状态
            updateDownloadInfo(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != uiCallBack) {
            uiCallBack.onDLError(id, error);
        }
    }

    /**
     * 新建下载队列
     *
     * @param info
     * @throws DbException
     */
    public void newDownloadInfo(DownloadInfo info) throws DbException {
        // saveBindingId stores the row and writes the generated id back into info before info
        // joins the list.
        dbManager.saveBindingId(info);
        // There is no duplicate check here, unlike startDownload, so adding the same info twice
        // lists it twice.
        downloadInfos.add(info);
    }

    /**
     * 更新下载队列
     *
     * @param info
     * @throws DbException
     */
    public void updateDownloadInfo(DownloadInfo info) throws DbException {
        // Updates the row matched by the entity's id, so info must have been saved before.
        dbManager.update(info);
    }

    @Override
    public void onDLPosition(String id, int percent) {
        try {
            DownloadInfo downloadInfo = findInfo(id);
            // percent is stored as given, with no range check.
            downloadInfo.setProgress(percent);
            downloadInfo.setZhanshistate(getState(id));
            updateDownloadInfo(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != uiCallBack)
            uiCallBack.onDLPosition(id, percent);
    }

    @Override
    public void onRecordInfo(String id, long speed, long curr, long total) {
    }

    public List<DownloadInfo> getNotFinishedInfoList() {
        List<DownloadInfo> list = new ArrayList<>();
        if (downloadInfos != null) {
            DownloadInfo info = null;
            for (int i = 0; i < downloadInfos.size(); i++) {
                info = downloadInfos.get(i);
                // Any state other than FINISH counts as not finished. That includes WAIT from
                // startDownload and -2 copied in when the downloader did not know the id.
                if (info.getZhanshistate() != VodDownLoadStatus.FINISH.getStatus()) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public List<DownloadInfo> getAllInfoList() {
        List<DownloadInfo> list = new ArrayList<>();
        // Returns the manager's own list, not a copy, so a caller that changes it changes what the
        // other getters and callbacks see.
        if (downloadInfos != null)
            return downloadInfos;
        return list;
    }

    public List<DownloadInfo> getDownloadedInfoList() {
        List<DownloadInfo> list = new ArrayList<>();
        if (downloadInfos != null) {
            for (DownloadInfo info : downloadInfos) {
                // Uses the state the last callback stored, not a live query to the downloader.
                if (info.getZhanshistate() == VodDownLoadStatus.FINISH.getStatus()) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public int getDownloadListCount() {
        // Counts every listed row, finished or not.
        return downloadInfos.size();
    }

    /**
     * @param downloadTitle downloadid对应的标题
     * @param downloadid    下载任务id
     * @param coursetitle   课程名称
     * @param courseid      课程id
     * @param moduleName    模块名
     * @param moduleID      模块ID
     * @throws DbException
     */
    public void startDownload(String categoryTitle, String categoryId, String coursetitle, String courseid, String commodityTitle, String commodityId, String moduleName, String moduleID,
                              String downloadTitle, String downloadid, long length) throws DbException {
        // An existing row must match both the title and the download id, so the same id under a
        // different title gets a second row.
        DownloadInfo downloadInfo = dbManager.selector(DownloadInfo.class).where("downloadtitle", "=", downloadTitle).and("zhanshivodid", "=", downloadid).findFirst();
        if (downloadInfo == null) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setTerrace("2");
            downloadInfo.setCategorytitle(categoryTitle);
            downloadInfo.setCategoryid(categoryId);
            downloadInfo.setCoursetitle(coursetitle);
            downloadInfo.setCourseid(courseid);
            downloadInfo.setCommoditytitle(commodityTitle);
            downloadInfo.setCommodityid(commodityId);
            downloadInfo.setModuletitle(moduleName);
            downloadInfo.setModuleid(moduleID);
            downloadInfo.setDownloadtitle(downloadTitle);
            downloadInfo.setStarttime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
            downloadInfo.setTier("1");
            downloadInfo.setZhanshivodid(downloadid);
            // A length of 0 or below leaves filelength at the DownloadInfo default.
            if (length > 0) {
                downloadInfo.setFilelength(length);
            }
            downloadInfo.setFilesavepath(null);
            // WAIT stays until the first callback overwrites it with the downloader's status.
            downloadInfo.setZhanshistate(VodDownLoadStatus.WAIT.getStatus());
            downloadInfo.setAutoRename(false);
            downloadInfo.setAutoResume(true);
            dbManager.saveBindingId(downloadInfo);
        }
        // contains and indexOf go by DownloadInfo.equals, because the database returns a new
        // object. An equal entry is swapped for this one at the same index, so the order is kept
        // and later callbacks update this instance.
        if (downloadInfos.contains(downloadInfo)) {
            int index = downloadInfos.indexOf(downloadInfo);
            downloadInfos.remove(downloadInfo);
            downloadInfos.add(index, downloadInfo);
        } else {
            downloadInfos.add(downloadInfo);
        }
        // The result of download is dropped, so the caller cannot tell whether the downloader
        // accepted the id.
        download(downloadid);
    }

    /**
     * 新建下载
     *
     * @param loadid DownLoad id [非DB id]
     */
    public int download(String loadid) {
        // 7 is returned when there is no downloader; otherwise the downloader's own result is
        // passed back.
        return mDownloader == null ? 7 : mDownloader.download(loadid);
    }

    /**
     * 停止下载
     *
     * @param loadid DownLoad id [非DB id]
     */
    public void stop(String loadid) {
        if (mDownloader != null) {
            mDownloader.stop(loadid);
        }
    }

    /**
     * 停止多个下载
     *
     * @param loadids DownLoad id，集合
     */
    public void stop(List<String> loadids) {
        if (mDownloader != null) {
            // Before initDownLoader, loadids is not read at all.
            for (int i = 0; i < loadids.size(); i++) {
                mDownloader.stop(loadids.get(i));
            }
        }
    }

    /**
     * 删除下载
     *
     * @param downloadInfo
     */
    public void delete(DownloadInfo downloadInfo) {
        // Before initDownLoader nothing happens, not even the database delete.
        if (mDownloader != null) {
            mDownloader.delete(downloadInfo.getZhanshivodid());
            try {
                // If the database delete throws, the entry stays in the list, because the remove
                // below is skipped.
                dbManager.delete(downloadInfo);
                downloadInfos.remove(downloadInfo);
                updateDownloadInfo(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除下载
     *
     * @param downloadInfos
     */
    public void delete(List<DownloadInfo> downloadInfos) {
        if (mDownloader != null) {
            // A copy is walked, so that removing from the manager's own list (getAllInfoList)
            // skips no entry.
            downloadInfos = new ArrayList<>(downloadInfos);
            DownloadInfo info = null;
            for (int i = 0; i < downloadInfos.size(); i++) {
                // The try sits inside the loop, so one failing row does not stop the rest from
                // being deleted.
                try {
                    info = downloadInfos.get(i);
                    mDownloader.delete(info.getZhanshivodid());
                    dbManager.delete(info);
                    this.downloadInfos.remove(info);
                    updateDownloadInfo(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUpgrade(DbManager dbManager, int oldVersion, int newVersion) {

    }
}
