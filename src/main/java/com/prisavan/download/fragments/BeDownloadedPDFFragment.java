/*
 * Lists the PDF handouts already downloaded for the host activity's course, reading them from
 * DownloadInfoDao into a list that the adapter shares. onCreate must run before onCreateView,
 * because loading reads the course from the activity captured there. A self-reposting task reloads
 * the list every 2000 ms while the activity is not in edit mode, and onDestroyView cancels it. In
 * edit mode taps fill the activity's selectedInfos, which deleteSelected drains through
 * DownloadManager before reloading. Outside edit mode a tap opens the PDF viewer.
 */
package com.prisavan.download.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan_junioraccountant.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import adapters.DownloadedPdfAdapter;
import dao.DownloadInfoDao;

/**
 * 已完成-讲义fragment
 */
public class BeDownloadedPDFFragment extends BaseFragmentNew {

    private BeDownloadedActivity activity;
    private ListView listView;

    /**
     * Filled in place with clear and addAll and never reassigned, because the adapter built in
     * initList holds this same list instance.
     */
    public List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    public DownloadManager downloadManager;
    public DownloadInfoDao downloadDao;
    private DownloadedPdfAdapter adapter;

    private void loadData() {
        downloadManager = DownloadManager.getInstance();
        downloadDao = DownloadInfoDao.getInstance();
        downloadInfos.clear();
        // The query is keyed by the course title of the activity's local course.
        downloadInfos.addAll(downloadDao.getDownloadedPdfs(activity.localCourse.getCoursetitle()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (BeDownloadedActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_my_cache_handout_fragement_layout, null, false);
        // Loading comes before initList so the adapter is built over an already filled list. The
        // first timed refresh follows 2000 ms later.
        loadData();
        initList(view);
        handler.postDelayed(refreshTask, 2000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshTask != null) {
            // The refresh task reposts itself, so without this it keeps running after the view is
            // destroyed. onCreateView posts it again for the next view.
            handler.removeCallbacks(refreshTask);
        }
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reloading is skipped during edit mode so the rows being selected are not rebuilt
            // under the user. The task still reposts itself, so refreshing resumes once edit mode
            // ends.
            if (!activity.isEditMode) {
                downloadInfos.clear();
                downloadInfos.addAll(downloadDao.getDownloadedPdfs(activity.localCourse.getCoursetitle()));
                adapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 2000);
        }
    };

    public void deleteSelected() {

        // Always takes the first element and removes it after the removal attempt, so the loop
        // ends even when removeDownload throws. A failure is only logged.
        while (activity.selectedInfos.size() > 0) {
            DownloadInfo deletingInfo = activity.selectedInfos.get(0);
            try {
                downloadManager.removeDownload(deletingInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            activity.selectedInfos.remove(deletingInfo);
        }

        // The list is rebuilt from the database rather than edited locally, so the rows show what
        // the removals actually left.
        downloadInfos.clear();
        downloadInfos.addAll(downloadDao.getDownloadedPdfs(activity.localCourse.getCoursetitle()));
        refreshList();
    }

    public void refreshList() {
        // adapter stays null until initList runs in onCreateView, so a call made before then does
        // nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the last tapped item. The click listener sets it and then reads it in both branches.
     */
    private DownloadInfo selectedInfo;

    private void initList(View view) {
        listView = view.findViewById(R.id.handout_lv);
        // ListView shows this view in place of the rows while the adapter has no items.
        listView.setEmptyView(view.findViewById(R.id.id_ll_top));
        adapter = new DownloadedPdfAdapter(activity, downloadInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedInfo = (DownloadInfo) parent.getItemAtPosition(position);
                // In edit mode a tap toggles the item in the activity's selectedInfos and flips
                // only this row's icon through its ViewHolder tag. updateSelectionUi then updates
                // the activity.
                if (activity.isEditMode) {
                    //编辑模式，点击选中或取消选中
                    if (activity.isSelected(selectedInfo)) {
                        activity.selectedInfos.remove(selectedInfo);
                        DownloadedPdfAdapter.ViewHolder holder = (DownloadedPdfAdapter.ViewHolder) view.getTag();
                        holder.selectIcon.setSelected(false);
                    } else {
                        activity.selectedInfos.add(selectedInfo);
                        DownloadedPdfAdapter.ViewHolder holder = (DownloadedPdfAdapter.ViewHolder) view.getTag();
                        holder.selectIcon.setSelected(true);
                    }
                    activity.updateSelectionUi();
                } else {
                    //非编辑模式，打开PDF查看
                    Intent intent = new Intent(context, PDFLookActivity.class);
                    intent.putExtra("pdfPath", selectedInfo.getFilesavepath());       //  pdf文件保存路径
                    intent.putExtra("pdfUrl", selectedInfo.getAlyurl());               //  pdf文件下载链接
                    intent.putExtra("pdfName", selectedInfo.getDownloadtitle());       //  pdf文件名称
                    startActivity(intent);

                }
            }
        });
    }
}
