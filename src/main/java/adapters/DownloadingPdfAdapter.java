/*
 * Shows in-progress handouts with the same rows as the video list, but gives each row a holder
 * type that also exposes the select marker under the name selectIcon.
 */
package adapters;

import android.view.View;
import android.widget.ImageView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.download.fragments.BeDownloadingPDFFragment;

import java.util.List;

/**
 * 正在下载的讲义列表，行同正在下载的视频
 */
public class DownloadingPdfAdapter extends DownloadInfoAdapter {
    public static class ViewHolder extends DownloadInfoHolder {
        public final ImageView selectIcon;

        ViewHolder(View row) {
            super(row);
            // selectIcon and selectView refer to the same ImageView.
            selectIcon = selectView;
        }
    }

    public DownloadingPdfAdapter(BeDownloadingActivity activity, BeDownloadingPDFFragment fragment, List<DownloadInfo> infos) {
        super(activity, infos);
    }

    /**
     * Called by the parent's getView when a row is inflated, so every row of this list carries
     * this holder type.
     */
    @Override
    DownloadInfoHolder newHolder(View row) {
        return new ViewHolder(row);
    }
}
