/*
 * Binds each row of the finished downloads list to a title and a select marker. The holder is made
 * once per inflated row and kept in the row's tag. The marker's visibility and checked state come
 * from the activity's edit mode and selection on every bind.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan_junioraccountant.R;

import java.util.List;

/**
 * 已下载列表：标题，编辑模式下显示选中标记
 */
public class DownloadedVideoAdapter extends ArrayAdapter<DownloadInfo> {
    private final BeDownloadedActivity activity;

    /**
     * selectIcon is public so code outside the adapter that gets the holder from a row's tag can
     * reach the marker.
     */
    public static class ViewHolder {
        public ImageView selectIcon;
        TextView title;
    }

    public DownloadedVideoAdapter(BeDownloadedActivity activity, List<DownloadInfo> infos) {
        super(activity, R.layout.downloaded_item, infos);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.downloaded_item, parent, false);
            holder = new ViewHolder();
            holder.selectIcon = convertView.findViewById(R.id.select_icon);
            holder.title = convertView.findViewById(R.id.download_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadInfo info = getItem(position);
        holder.title.setText(info.getDownloadtitle());
        // This is reset on every bind, because recycled rows carry over the previous item's marker
        // state.
        holder.selectIcon.setVisibility(activity.isEditMode ? View.VISIBLE : View.GONE);
        holder.selectIcon.setSelected(activity.isSelected(info));
        return convertView;
    }
}
