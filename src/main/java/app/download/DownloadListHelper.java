/*
 * Reports whether the downloader's current task list holds a given download id, reading that list
 * through the manager singleton and turning any exception into false or an empty list.
 */
package app.download;

import android.text.TextUtils;

import com.gensee.download.VodDownLoadEntity;

import java.util.ArrayList;
import java.util.List;

public class DownloadListHelper {

    // 检查是否包含下载对象
    public static boolean containsDownloadId(String id) {
        try {
            // The list is fetched again for the size check and for each get; a null list from the
            // manager throws here, is caught, and gives false.
            for (int i = 0; i < getDownloads().size(); i++) {
                VodDownLoadEntity entity = getDownloads().get(i);
                if (TextUtils.equals(entity.getDownLoadId(), id)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public  static List<VodDownLoadEntity> getDownloads() {
        List<VodDownLoadEntity> list = new ArrayList<>();
        try {
            list =  VodDownloadManager.getInstance().getDownloadEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
