/*
 * Lists PDF downloads that are not yet finished and lets a tap pause or restart each one through
 * the shared DownloadManager. The list comes from getNotFinishedInfoList and is filled in place,
 * so the adapter, which also receives this fragment, keeps showing the same instance. A task
 * reposted every 2000 ms reloads it outside edit mode until onDestroyView cancels it. In edit mode
 * taps build the activity's selectedInfos, deleteSelected drains them through removeDownload, and
 * checkEmpty leaves edit mode once nothing remains.
 */
package com.prisavan.download.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan_junioraccountant.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import adapters.DownloadingPdfAdapter;

/**
 * 下载中fragment-讲义
 */
public class BeDownloadingPDFFragment extends BaseFragmentNew {

    private BeDownloadingActivity activity;
    private ListView listView;

    public List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    public DownloadManager downloadManager;
    private DownloadingPdfAdapter adapter;

    /**
     * Chooses the action from the tapped record's alystate. Waiting or started downloads are
     * stopped, stopped or failed ones are started again, and a finished one only triggers a
     * redraw. Any other state does nothing.
     */
    private void startOrStop() {
        int state = selectedInfo.getAlystate();
        switch (state) {
            case DownloadManager.WAITING:
            case DownloadManager.STARTED:
                downloadManager.stopDownload(selectedInfo);
                break;
            case DownloadManager.STOPPED:
            case DownloadManager.ERROR:
                try {
                    // The restart is built entirely from the stored record, so the new download
                    // keeps the same URL, course and category data, save path, and autoResume and
                    // autoRename flags. A DbException is logged and shown as a toast.
                    downloadManager.startPDFDownload(
                            selectedInfo.getAlyurl(),
                            selectedInfo.getCategorytitle(),
                            selectedInfo.getCategoryid(),
                            selectedInfo.getCoursetitle(),
                            selectedInfo.getCourseid(),
                            selectedInfo.getCommoditytitle(),
                            selectedInfo.getCommodityid(),
                            selectedInfo.getModuletitle(),
                            selectedInfo.getModuleid(),
                            selectedInfo.getPdftype(),
                            selectedInfo.getDownloadtitle(),
                            selectedInfo.getTier(),
                            selectedInfo.getFirsttitle(),
                            selectedInfo.getSecondtitle(),
                            selectedInfo.getAlyurlid(),
                            selectedInfo.getFilesavepath(),
                            selectedInfo.isAutoResume(),
                            selectedInfo.isAutoRename());
                } catch (DbException e) {
                    e.printStackTrace();
                    showToast("开始下载失败");
                }
                break;
            case DownloadManager.FINISHED:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadData() {
        downloadInfos.clear();
        // Unlike the downloaded lists, no course title is passed here. The manager gets only the
        // argument "4".
        downloadInfos.addAll(downloadManager.getNotFinishedInfoList("4"));
    }

    /**
     * The manager must be assigned before loadData, which reads from it. onCreateView calls this
     * before initList so the adapter wraps a filled list.
     */
    private void initData() {
        downloadManager = DownloadManager.getInstance();
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BeDownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_downloading_handout_fragement_layout, null, false);
        initData();
        initList(view);
        handler.postDelayed(refreshTask, 2000);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The refresh task reposts itself, so it must be removed here or it outlives the view.
        // onCreateView posts it again for the next view.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Skipping reloads in edit mode keeps the selected rows stable. Reposting either way
            // keeps the 2000 ms cycle alive until onDestroyView removes it.
            if (!activity.isEditMode) {
                loadData();
                adapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 2000);
        }
    };

    public void deleteSelected() {
        // Drains from the head: each item is removed from selectedInfos after its attempt, so the
        // loop always ends, even if removeDownload throws and only logs.
        while (activity.selectedInfos.size() > 0) {
            DownloadInfo deletingInfo = activity.selectedInfos.get(0);
            try {
                downloadManager.removeDownload(deletingInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            activity.selectedInfos.remove(deletingInfo);
        }
        // The list is reloaded, but the adapter is not notified here. Redrawing comes from the
        // refresh task or from refreshAdapter.
        loadData();
        checkEmpty();
    }

    public void checkEmpty() {
        // Edit mode is left only when the reloaded list is empty, so a partial deletion keeps the
        // user in edit mode.
        if (downloadInfos.size() == 0 && activity.isEditMode) {
            activity.exitEditMode();
        }
    }

    /**
     * Ignored until initList has created the adapter in onCreateView.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the last tapped item. startOrStop reads it, so a tap must set it first.
     */
    private DownloadInfo selectedInfo;

    private void initList(View view) {
        listView = view.findViewById(R.id.handout_downloadings_lv);
        listView.setEmptyView(view.findViewById(R.id.noloading));
        adapter = new DownloadingPdfAdapter(activity, this, downloadInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedInfo = (DownloadInfo) parent.getItemAtPosition(position);
                if (activity.isEditMode) {
                    //编辑模式，点击选中或取消选中
                    if (activity.isSelected(selectedInfo)) {
                        activity.selectedInfos.remove(selectedInfo);
                        DownloadingPdfAdapter.ViewHolder holder = (DownloadingPdfAdapter.ViewHolder) view.getTag();
                        holder.selectIcon.setSelected(false);
                    } else {
                        activity.selectedInfos.add(selectedInfo);
                        DownloadingPdfAdapter.ViewHolder holder = (DownloadingPdfAdapter.ViewHolder) view.getTag();
                        holder.selectIcon.setSelected(true);
                    }

                    activity.updateSelectionUi();
                } else {
                    //非编辑模式，点击开始或停止
                    startOrStop();
                }
            }
        });
    }
}
