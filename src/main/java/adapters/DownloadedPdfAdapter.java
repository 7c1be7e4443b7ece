/*
 * Shows downloaded handouts using exactly the row layout and binding of the downloaded-video list.
 */
package adapters;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadedActivity;

import java.util.List;

/**
 * 已下载讲义列表，行同已下载视频
 */
public class DownloadedPdfAdapter extends DownloadedVideoAdapter {
    public DownloadedPdfAdapter(BeDownloadedActivity activity, List<DownloadInfo> infos) {
        super(activity, infos);
    }
}
