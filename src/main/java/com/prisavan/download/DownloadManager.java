/*
 * Downloads files for two platform numbers, the video platform given to the constructor and "4"
 * for handouts, keeping each download as a DownloadInfo row reached through DownloadInfoDao. start
 * finds or creates the row, marks it waiting and queues download on one worker thread, so files
 * come down one after another in the order they were queued. Each queued run carries a fresh token
 * stored in tasks under the row id. stopDownload and removeDownload drop that entry, and the
 * worker checks its token before and during the transfer and quits once it no longer matches.
 * Length, progress, state and times are written back to the row as the transfer moves.
 */
package com.prisavan.download;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dao.DownloadInfoDao;

/**
 * 阿里云视频（平台 1）和讲义（平台 4）的下载管理器：把 alyurl 下载到 filesavepath，一次一个。
 * alystate：0 等待，1 下载中，2 已完成，3 已暂停，4 出错
 */
public class DownloadManager {
    /**
     * The worker writes STARTED, FINISHED and ERROR, start writes WAITING and stopDownload writes
     * STOPPED.
     */
    public static final int WAITING = 0, STARTED = 1, FINISHED = 2, STOPPED = 3, ERROR = 4;
    /**
     * Created lazily by getInstance with platform "1"; any other instance has its own executor and
     * tasks map and shares neither with this one.
     */
    private static DownloadManager instance;
    /**
     * 视频记录的平台号
     */
    private final String videoTerrace;
    /**
     * One worker thread, so a second start waits in the queue until the running transfer returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 记录 id → 本次开始的标记；暂停或删除时移除，下载线程据此停止
     */
    private final Map<Long, Object> tasks = new ConcurrentHashMap<>();

    protected DownloadManager(String videoTerrace) {
        this.videoTerrace = videoTerrace;
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager("1");
        }
        return instance;
    }

    public void startVideoDownload(String url, String categoryTitle, String categoryId, String courseTitle, String courseId,
                                   String commodityTitle, String commodityId, String moduleTitle, String moduleId,
                                   String downloadTitle, String tier, String firstTitle, String secondTitle, String urlId,
                                   String savePath, boolean autoResume, boolean autoRename) throws DbException {
        start(videoTerrace, url, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId, moduleTitle,
                moduleId, null, downloadTitle, tier, firstTitle, secondTitle, urlId, savePath, autoResume, autoRename);
    }

    public void startPDFDownload(String url, String categoryTitle, String categoryId, String courseTitle, String courseId,
                                 String commodityTitle, String commodityId, String moduleTitle, String moduleId, String pdfType,
                                 String downloadTitle, String tier, String firstTitle, String secondTitle, String urlId,
                                 String savePath, boolean autoResume, boolean autoRename) throws DbException {
        start("4", url, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId, moduleTitle,
                moduleId, pdfType, downloadTitle, tier, firstTitle, secondTitle, urlId, savePath, autoResume, autoRename);
    }

    /**
     * 同一平台同一链接只有一条记录：已有则继续下载，没有则新建
     */
    private void start(String terrace, String url, String categoryTitle, String categoryId, String courseTitle, String courseId,
                       String commodityTitle, String commodityId, String moduleTitle, String moduleId, String pdfType,
                       String downloadTitle, String tier, String firstTitle, String secondTitle, String urlId,
                       String savePath, boolean autoResume, boolean autoRename) throws DbException {
        DbManager db = DownloadInfoDao.getInstance().db();
        DownloadInfo info = db.selector(DownloadInfo.class).where("terrace", "=", terrace).and("alyurl", "=", url).findFirst();
        // The lookup key is terrace plus alyurl, so the same link under the video and handout
        // platforms gives two rows. An existing row keeps its stored titles, ids and save path;
        // the arguments only fill a new row.
        if (info == null) {
            info = new DownloadInfo();
            info.setTerrace(terrace);
            info.setAlyurl(url);
            info.setCategorytitle(categoryTitle);
            info.setCategoryid(categoryId);
            info.setCoursetitle(courseTitle);
            info.setCourseid(courseId);
            info.setCommoditytitle(commodityTitle);
            info.setCommodityid(commodityId);
            info.setModuletitle(moduleTitle);
            info.setModuleid(moduleId);
            info.setPdftype(pdfType);
            info.setDownloadtitle(downloadTitle);
            info.setTier(tier);
            info.setFirsttitle(firstTitle);
            info.setSecondtitle(secondTitle);
            info.setAlyurlid(urlId);
            info.setFilesavepath(savePath);
            info.setAutoResume(autoResume);
            info.setAutoRename(autoRename);
            info.setStarttime(now());
            // saveBindingId writes the row and sets the generated id on info, which tasks and the
            // worker key on.
            db.saveBindingId(info);
        } else if (info.getAlystate() == FINISHED || tasks.containsKey(info.getId())) {
            // A finished row, or one already queued or running, is left as it is, so repeated taps
            // never queue it twice.
            return;
        }
        // Written before queuing so list screens show the row as waiting while it sits behind
        // another transfer.
        info.setAlystate(WAITING);
        db.update(info, "alystate");
        Object token = new Object();
        long id = info.getId();
        // Put into tasks before execute, so the worker's first check already finds it.
        tasks.put(id, token);
        executor.execute(() -> download(id, token));
    }

    /**
     * Reloads the row by id so changes made while it waited in the queue are seen; every exit
     * passes through finally.
     */
    private void download(long id, Object token) {
        DownloadInfo info = null;
        try {
            DbManager db = DownloadInfoDao.getInstance().db();
            info = db.findById(DownloadInfo.class, id);
            // Returns without touching the row when it was deleted, or was stopped or restarted
            // while waiting.
            if (info == null || tasks.get(id) != token) {
                return;
            }
            File file = new File(info.getFilesavepath());
            // Resume offset: the bytes already on disk when autoResume is set, otherwise 0 so the
            // file is written from the start.
            long done = info.isAutoResume() && file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getAlyurl()).openConnection();
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code);
            }
            if (code == 200) { // 服务器不支持续传时从头下载
                done = 0;
            }
            // With a 206 the reply length covers only the rest: 4000 bytes on disk plus a
            // 6000-byte reply gives total 10000.
            long total = done + conn.getContentLengthLong();
            // Checked again because getResponseCode can block, and a stop during that wait must
            // not be overwritten with STARTED.
            if (tasks.get(id) != token) {
                return;
            }
            info.setFilelength(total);
            info.setAlystate(STARTED);
            db.update(info, "alystate", "filelength");
            file.getParentFile().mkdirs();
            // The append flag follows done, so after a 200 reply the old bytes are truncated
            // rather than having the whole body appended.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (tasks.get(id) != token) { // 已暂停或删除
                        // The partial file stays on disk, so a later start with autoResume
                        // continues from its length; the state is left to whoever removed the
                        // token.
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // Continuing the example, 1000 more bytes give 5000 * 100 / 10000 = 50; a
                    // total of 0 or less gives 0.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // The row is written only when the whole percent changes, which keeps progress
                    // writes to about a hundred per file.
                    if (progress != info.getProgress()) {
                        info.setProgress(progress);
                        db.update(info, "progress");
                    }
                }
            }
            // Reached only when the stream ends without a stop.
            info.setAlystate(FINISHED);
            info.setFinishstate(1);
            info.setFinishtime(now());
            db.update(info, "alystate", "finishstate", "finishtime");
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
            // ERROR is recorded only while this run still owns the id, so a stop or removal that
            // made the transfer fail keeps its STOPPED state or deleted row.
            if (info != null && tasks.get(id) == token) {
                info.setAlystate(ERROR);
                try {
                    DownloadInfoDao.getInstance().db().update(info, "alystate");
                } catch (DbException ignored) {
                }
            }
        } finally {
            // The two-argument remove clears the entry only while it still maps to this token,
            // leaving a newer run's token in place.
            tasks.remove(id, token);
        }
    }

    public void stopDownload(DownloadInfo info) {
        // Dropping the token makes a queued run return at its first check and a running one at its
        // next chunk; neither then writes ERROR.
        tasks.remove(info.getId());
        info.setAlystate(STOPPED);
        try {
            DownloadInfoDao.getInstance().db().update(info, "alystate");
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public void removeDownload(DownloadInfo info) throws DbException {
        // The token goes first so the worker writes nothing more to the row once it notices.
        tasks.remove(info.getId());
        DownloadInfoDao.getInstance().db().delete(info);
        if (info.getFilesavepath() != null) {
            new File(info.getFilesavepath()).delete();
        }
    }

    /**
     * 平台 terrace 下未下载完成的记录
     */
    public List<DownloadInfo> getNotFinishedInfoList(String terrace) {
        try {
            // Rows of every state but FINISHED, so waiting, stopped and errored ones are all
            // included.
            List<DownloadInfo> list = DownloadInfoDao.getInstance().db().selector(DownloadInfo.class)
                    .where("terrace", "=", terrace).and("alystate", "!=", FINISHED).findAll();
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // An empty list, never null, when the query finds nothing or fails.
        return new ArrayList<>();
    }

    /**
     * A new SimpleDateFormat per call, since this runs on both the caller's thread and the worker
     * thread and the class is not thread-safe.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
    }
}
