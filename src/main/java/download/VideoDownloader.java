/*
 * Gensee replay video download helpers. getDownloadState scans the list returned by
 * VodDownloadManager for the vodId. startDownload hands the course and module details to that
 * manager and turns any exception into a failure toast.
 */
package download;

import android.text.TextUtils;
import android.widget.Toast;

import com.gensee.download.VodDownLoadStatus;
import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.VodDownloadManager;
import com.prisavan.view.ToastUtils;

import dialog.DownloadDialog;

/**
 * 展视回放视频下载：写入下载记录（terrace 2）并交给 VodDownloadManager 下载
 */
public class VideoDownloader {

    /**
     * @return DownloadDialog.STATE_*
     */
    public static int getDownloadState(String vodId) {
        // Linear scan in which the first entry with a matching zhanshivodid decides. Through
        // TextUtils.equals, a null vodId matches only an entry whose id is also null.
        for (DownloadInfo info : VodDownloadManager.getIns().getAllInfoList()) {
            if (TextUtils.equals(vodId, info.getZhanshivodid())) {
                // Any status other than FINISH reports STATE_DOWNLOADING.
                return info.getZhanshistate() == VodDownLoadStatus.FINISH.getStatus() ? DownloadDialog.STATE_FINISHED : DownloadDialog.STATE_DOWNLOADING;
            }
        }
        return DownloadDialog.STATE_NONE;
    }

    /**
     * @param zhanShi      展视回放（唯一支持的平台）
     * @param downloadFlag 下载请求带来的标记（见 VideoController.DownloadListener2）
     * @param toast        加入后是否提示
     * @param autoResume   恢复网络后是否继续（下载器总会继续）
     * @param length       视频大小（字节）
     */
    public static void startDownload(boolean zhanShi, BaseActivity activity, boolean downloadFlag, String categoryTitle, String categoryId,
                                     String courseTitle, String courseId, String commodityTitle, String commodityId, String moduleName,
                                     String moduleId, String title, String vodId, boolean toast, boolean autoResume, long length) {
        try {
            VodDownloadManager.getIns().startDownload(categoryTitle, categoryId, courseTitle, courseId, commodityTitle, commodityId, moduleName, moduleId, title, vodId, length);
            if (toast) {
                ToastUtils.makeText(activity, "已加入下载列表", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ToastUtils.makeText(activity, "下载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
