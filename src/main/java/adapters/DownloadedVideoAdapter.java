package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan_junioraccountant.R;

import java.util.List;

/**
 * 已下载列表：标题，编辑模式下显示选中标记
 */
public class DownloadedVideoAdapter extends BaseAdapter {
	private final BeDownloadedActivity activity;
	private final List<DownloadInfo> infos;

	public static class ViewHolder {
		public ImageView selectIcon;
		TextView title;
	}

	public DownloadedVideoAdapter(BeDownloadedActivity activity, List<DownloadInfo> infos) {
		this.activity = activity;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return infos.get(position).getId();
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
		DownloadInfo info = infos.get(position);
		holder.title.setText(info.getDownloadtitle());
		holder.selectIcon.setVisibility(activity.isEditMode ? View.VISIBLE : View.GONE);
		holder.selectIcon.setSelected(activity.isSelected(info));
		return convertView;
	}
}
