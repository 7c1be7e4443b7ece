/*
 * Lazily created singleton over the ytkdownload xUtils database, with queries that return one
 * course's finished downloads. Both public queries pass a finish condition into find. find adds
 * the course-title filter and turns a missing result or a database error into an empty list, so
 * callers never receive null.
 */
package dao;

import com.prisavan.download.BjyDownloadManager;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager;
import com.gensee.download.VodDownLoadStatus;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录（数据库 ytkdownload）的查询。下载完成与各平台管理器的未完成列表互补：
 * 阿里云视频、CC、讲义看 alystate，展视看 zhanshistate，百家云看 bjystate
 */
public class DownloadInfoDao {
    private static DownloadInfoDao instance;
    private final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("ytkdownload").setDbVersion(1);

    public static synchronized DownloadInfoDao getInstance() {
        if (instance == null) {
            instance = new DownloadInfoDao();
        }
        return instance;
    }

    /**
     * Each call asks xUtils for the database that matches this config. It can throw DbException,
     * which callers must handle.
     */
    public DbManager db() throws DbException {
        return x.getDb(daoConfig);
    }

    /**
     * 课程下已下载完成的视频（平台 1、2、3、5）
     */
    public List<DownloadInfo> getDownloadedVideos(String courseTitle) {
        // Each platform condition is its own WhereBuilder, so the or-chain groups per platform. A
        // row counts if any one group holds, and find then ANDs the whole group with the course
        // filter.
        return find(courseTitle, WhereBuilder.b("terrace", "in", new String[]{"1", "5"}).and("alystate", "=", DownloadManager.FINISHED)
                .or(WhereBuilder.b("terrace", "=", "2").and("zhanshistate", "=", VodDownLoadStatus.FINISH.getStatus()))
                .or(WhereBuilder.b("terrace", "=", "3").and("bjystate", "=", BjyDownloadManager.FINISHED)));
    }

    /**
     * 课程下已下载完成的讲义（平台 4）
     */
    public List<DownloadInfo> getDownloadedPdfs(String courseTitle) {
        return find(courseTitle, WhereBuilder.b("terrace", "=", "4").and("alystate", "=", DownloadManager.FINISHED));
    }

    private List<DownloadInfo> find(String courseTitle, WhereBuilder finished) {
        try {
            // Course title and finish condition must both hold. Any DbException is logged and ends
            // in the empty list below.
            List<DownloadInfo> list = db().selector(DownloadInfo.class).where("coursetitle", "=", courseTitle).and(finished).findAll();
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        return new ArrayList<>();
    }
}
