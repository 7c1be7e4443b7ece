/*
 * Renders each row of the in-progress downloads list with a title, a progress bar, a status word
 * and a select marker. Each download platform keeps its own state field with its own numbering, so
 * stateText picks the matching status table by terrace and looks the state up by index. Index
 * values outside a table show an empty status. Edit mode and selection are read from the owning
 * activity on every bind because rows are recycled.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.download.fragments.BeDownloadingVoideFragment;
import com.prisavan_junioraccountant.R;

import java.util.List;

/**
 * 正在下载列表：标题、进度、按各平台状态表的状态，编辑模式下显示选中标记
 */
public class DownloadInfoAdapter extends ArrayAdapter<DownloadInfo> {
    /** alystate（平台 1、4、5） */
    private static final String[] ALY_STATES = {"等待中", "下载中", "已完成", "已暂停", "下载失败"};
    /** bjystate（平台 3） */
    private static final String[] BJY_STATES = {"等待中", "下载中", "已暂停", "下载失败", "已完成"};
    /** zhanshistate + 2（平台 2）：WAIT -2，BEGIN -1，START 1，FINISH 2，STOP 3，FAILED 4 */
    private static final String[] ZHANSHI_STATES = {"等待中", "准备中", "已暂停", "下载中", "已完成", "已暂停", "下载失败"};
    private final BeDownloadingActivity activity;

    /**
     * Looks up the row's views once per inflated row and is then kept in the row's tag.
     */
    public static class DownloadInfoHolder {
        public final ImageView selectView;
        final TextView title;
        final ProgressBar progress;
        final TextView state;

        DownloadInfoHolder(View row) {
            selectView = row.findViewById(R.id.select_icon);
            title = row.findViewById(R.id.download_title);
            progress = row.findViewById(R.id.download_progress);
            state = row.findViewById(R.id.download_state);
        }
    }

    public DownloadInfoAdapter(BeDownloadingActivity activity, BeDownloadingVoideFragment fragment, List<DownloadInfo> infos) {
        this(activity, infos);
    }

    /**
     * The public constructor delegates here and does not use its fragment argument.
     */
    DownloadInfoAdapter(BeDownloadingActivity activity, List<DownloadInfo> infos) {
        super(activity, R.layout.downloading_item, infos);
        this.activity = activity;
    }

    /**
     * Subclasses override this hook to attach their own holder type; getView calls it only when it
     * inflates a new row.
     */
    DownloadInfoHolder newHolder(View row) {
        return new DownloadInfoHolder(row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.downloading_item, parent, false);
            // A recycled convertView already carries its holder in the tag, so the lookups run
            // only once per row.
            convertView.setTag(newHolder(convertView));
        }
        DownloadInfoHolder holder = (DownloadInfoHolder) convertView.getTag();
        DownloadInfo info = getItem(position);
        holder.title.setText(info.getDownloadtitle());
        holder.progress.setProgress(info.getProgress());
        holder.state.setText(stateText(info));
        // Both visibility and selection are set on every bind, because a recycled row may still
        // show the marker state of a different item.
        holder.selectView.setVisibility(activity.isEditMode ? View.VISIBLE : View.GONE);
        holder.selectView.setSelected(activity.isSelected(info));
        return convertView;
    }

    static String stateText(DownloadInfo info) {
        switch (info.getTerrace()) {
            case "2":
                // The state is shifted so that -2 (WAIT) becomes index 0; FINISH at 2 becomes
                // index 4.
                return text(ZHANSHI_STATES, info.getZhanshistate() + 2);
            case "3":
                return text(BJY_STATES, info.getBjystate());
            // Every terrace other than 2 and 3, including 1, 4 and 5, uses the alystate table.
            default:
                return text(ALY_STATES, info.getAlystate());
        }
    }

    private static String text(String[] states, int i) {
        // An out-of-range state shows an empty status instead of throwing; for example, alystate 7
        // gives "".
        return i >= 0 && i < states.length ? states[i] : "";
    }
}
