/*
 * Handout (PDF) download helpers built on the download table. getDownloadState looks up an
 * existing terrace-4 row for the course and URL to pick a dialog state. startDownload derives a
 * save path and asks DownloadManager to record and fetch the file. Neither method throws on a
 * database error: the lookup logs it and returns STATE_NONE, and the start shows a toast.
 */
package download;

import android.content.Context;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager;
import com.prisavan.view.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;

import dao.DownloadInfoDao;
import dialog.DownloadDialog;

/**
 * 讲义下载：写入下载记录（terrace 4）并交给 DownloadManager 下载到 <外部文件目录>/ytk/pdf/
 */
public class HandoutDownloader {

    /**
     * 课程下该讲义链接的下载状态
     *
     * @return DownloadDialog.STATE_*
     */
    public static int getDownloadState(Context context, String courseId, String commodityId, String moduleId, String url,
                                       String urlId, boolean video) {
        try {
            // A row matches on terrace 4, course id and URL. Any alystate other than FINISHED
            // counts as still downloading.
            DownloadInfo info = DownloadInfoDao.getInstance().db().selector(DownloadInfo.class)
                    .where("terrace", "=", "4").and("courseid", "=", courseId).and("alyurl", "=", url).findFirst();
            if (info != null) {
                return info.getAlystate() == DownloadManager.FINISHED ? DownloadDialog.STATE_FINISHED : DownloadDialog.STATE_DOWNLOADING;
            }
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        return DownloadDialog.STATE_NONE;
    }

    /**
     * @param downloadFlag 下载请求带来的标记（见 VideoController.DownloadListener2）
     */
    public static void startDownload(BaseActivity activity, boolean downloadFlag, String url, String categoryTitle, String categoryId,
                                     String courseTitle, String courseId, String commodityTitle, String commodityId, String moduleTitle,
                                     String moduleId, String pdfType, String title, String tier, String firstTitle, String secondTitle,
                                     String urlId, boolean autoResume, boolean autoRename) {
        // The file name is the absolute value of the URL's hash, so a hash of -42 gives 42.pdf.
        // The same URL therefore always maps to the same file.
        String savePath = activity.getExternalFilesDir("") + "/ytk/pdf/" + Math.abs(url.hashCode()) + ".pdf";
        try {
            DownloadManager.getInstance().startPDFDownload(url, categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId, moduleTitle,
                    moduleId, pdfType, title, tier, firstTitle, secondTitle, urlId, savePath, autoResume, autoRename);
            // The toast confirms that the request was accepted, not that the file is complete.
            ToastUtils.makeText(activity, "已加入下载列表", Toast.LENGTH_SHORT).show();
        } catch (DbException e) {
            ToastUtils.makeText(activity, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
