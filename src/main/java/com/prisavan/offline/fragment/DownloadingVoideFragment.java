/*
 * Shows one list of unfinished downloads from three managers: recorded videos from
 * DownloadVideoManager first, then VodDownloadManager (ZhanShi) entries, then
 * BaijiayunDownloadManager entries. A row position is mapped to a list by subtracting the lengths
 * of the lists before it. Taps outside edit mode start or pause the tapped item by its state; in
 * edit mode they toggle positions in the host activity's selection, which deleteSelected removes.
 * Progress arrives three ways: VodDownLoader callbacks on this fragment, each recorded row's
 * VideoItemHolder, and a listener each Baijiayun row sets on its DownloadTask.
 */
package com.prisavan.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.download.BjyDownloadManager;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.DownloadState;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.offline.DownloadVideoManager;
import com.prisavan.offline.DownloadItemHolder;
import com.prisavan.offline.activity.DownloadingActivity;
import com.prisavan.utils.IpUtils;
import com.prisavan.view.ConfirmDialog;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;
import com.prisavan_junioraccountant.R;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;

import app.download.VodDownloadManager;
import baijiayun.BaijiayunDownloadManager;
import formatter.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 正在下载视频列表
 */
@SuppressLint("ValidFragment")
public class DownloadingVoideFragment extends BaseFragmentNew implements VodDownLoader.OnDownloadListener {
    /**
     * Set in onCreate by casting the host, so the fragment must live in a DownloadingActivity,
     * whose edit mode flag and selectedPositions drive the click handler and the checkboxes.
     */
    private DownloadingActivity activity;
    private ListView listView;
    public DownloadVideoManager videoManager;
    public VodDownloadManager zhanShiManager;
    private BaijiayunDownloadManager baijiayunManager;
    /**
     * The three row sources in display order. Row p is recorded while p is below the video count,
     * ZhanShi while p is below video plus ZhanShi count, and Baijiayun otherwise.
     */
    public List<DownloadVideoInfo> downloadVideoList;
    private DownloadAdapter adapter;
    /**
     * Item from the last tap outside edit mode; startDownload and stopDownload act on whichever of
     * currentVideo, currentZhanShi or currentBaijiayun the two flags below point at.
     */
    private DownloadVideoInfo currentVideo;
    public List<ZhanShiDownloadInfo> zhanShiList;
    private ZhanShiDownloadInfo currentZhanShi;
    public List<BaijiayunDownloadInfo> baijiayunList;
    private BaijiayunDownloadInfo currentBaijiayun;
    private TipPopup tipPopup;
    // key is urlId of DownloadVideoInfo
    private HashMap<String, View> viewCache = new HashMap<>();
    /**
     * Both flags are written by the click handler and read later by startDownload and
     * stopDownload, so those methods must only run after a tap has set them.
     */
    private boolean isNonVideoItem = false; //点击的是不是直播或百家云列表
    private boolean isBaijiayunItem = false; //点击的是不是百家云列表

    /**
     * Built with no explicit Looper, so it handles messages on the thread that constructed the
     * fragment; the VodDownLoader callbacks send message 10 here so the adapter refresh runs on
     * that thread. Returning false leaves the message unconsumed, which changes nothing because
     * Handler's own handleMessage is empty.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_downloading_voide_fragement_layout, null, false);
        // The managers are singletons that keep their lists beyond this view. All three lists are
        // taken from them before initListView, because getCount reads their sizes. The fragment
        // then registers as the VodDownloadManager listener, once zhanShiList exists for the
        // callbacks to search.
        videoManager = DownloadVideoManager.getInstance();
        zhanShiManager = VodDownloadManager.getInstance();
        baijiayunManager = BaijiayunDownloadManager.getInstance(activity);
        downloadVideoList = videoManager.getDownloadList();
        zhanShiList = zhanShiManager.getDownloadInfos();
        baijiayunList = baijiayunManager.getDownloadList();
        // context comes from the base class; the popup is shown later from getView, anchored to
        // the first recorded row.
        tipPopup = new TipPopup(context);
        initListView(view);
        VodDownloadManager.getInstance().setDownloadListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager outlives the screen, so it lets go of this fragment with its view.
        // onCreateView registers it again.
        if (zhanShiManager.downloadListener == this) {
            zhanShiManager.setDownloadListener(null);
        }
    }

    @Override
    public void onDLError(String vodid, int error) {
        // Each VodDownLoader callback follows the same steps: find the ZhanShi entry with this
        // vodid (first match only; no match is allowed), copy the manager's current status into
        // it, replace zhanShiList with the manager's list so the row count follows additions and
        // removals, then send message 10 so the adapter redraws through uiHandler.
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodid, zhanShiList.get(i).getVodid())) {
                zhanShiList.get(i).setState(zhanShiManager.getDownloadStatus(vodid));
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadInfos();
        uiHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLFinish(String vodid, String saveDir) {
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodid, zhanShiList.get(i).getVodid())) {
                ZhanShiDownloadInfo loading = zhanShiList.get(i);
                loading.setState(zhanShiManager.getDownloadStatus(vodid));
                // The finished file's location is stored on the entry along with its state.
                loading.setFileSavePath(saveDir);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadInfos();
        // finishIfEmpty is posted before message 10 is sent, so on the handler thread the
        // edit-mode check runs first and the redraw follows it.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                finishIfEmpty();
            }
        });
        uiHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLPosition(String vodid, int position) {
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodid, zhanShiList.get(i).getVodid())) {
                ZhanShiDownloadInfo loading = zhanShiList.get(i);
                loading.setState(zhanShiManager.getDownloadStatus(vodid));
                // The reported position becomes the entry's progress, which updateZhanShiItem
                // shows on the bar and as a percentage.
                loading.setProgress(position);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadInfos();
        uiHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLPrepare(String vodid) {
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodid, zhanShiList.get(i).getVodid())) {
                zhanShiList.get(i).setState(zhanShiManager.getDownloadStatus(vodid));
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadInfos();
        uiHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLStart(String vodid) {
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodid, zhanShiList.get(i).getVodid())) {
                zhanShiList.get(i).setState(zhanShiManager.getDownloadStatus(vodid));
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadInfos();
        uiHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLStop(String vodid) {
        // Stop reports are stored like any other status; for taps on this screen stopDownload has
        // already set the stopped state locally.
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodid, zhanShiList.get(i).getVodid())) {
                zhanShiList.get(i).setState(zhanShiManager.getDownloadStatus(vodid));
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadInfos();
        uiHandler.sendEmptyMessage(10);
    }

    /**
     * Returns true only when IpUtils reports a connection. Otherwise it shows a dialog and returns
     * false at once without waiting for an answer; confirming opens the system settings screen and
     * cancelling does nothing.
     */
    private boolean checkNetwork() {
        boolean connected = false;
        if (IpUtils.isNetworkConnected(getActivity())) {
            connected = true;
        } else {
            activity.showConfirmDialog(getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int requestCode, View v) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int requestCode, View v) {
                        }
                    });
        }
        return connected;
    }

    private void startDownloadIfOnline() {
        if (checkNetwork()) {
            // A connection can still report no network type; that case is refused with a toast
            // instead of starting the download.
            if (IpUtils.getNetworkType(activity) == null) {
                showToast("网络连接异常，请检查网络设置！");
                return;
            }
            startDownload();
        }
    }

    /**
     * Dispatches on the flags from the last tap: Baijiayun entries go to their manager, ZhanShi
     * entries are added to VodDownloadManager with auto-next enabled, and recorded videos restart
     * through DownloadVideoManager. A DbException from either add call only shows a toast.
     */
    private void startDownload() {
        if (isNonVideoItem) { // 点击的是直播列表
            if (isBaijiayunItem) {// 点击的是百家云列表
                baijiayunManager.startDownload(currentBaijiayun);
            } else {
                zhanShiManager.setAutoDownloadNext(true);
                try {
                    zhanShiManager.addDownload(currentZhanShi.getVodid(), currentZhanShi.getLabel(),
                            currentZhanShi.getCategorylabel(),
                            true, 0L);
                } catch (DbException e) {
                    Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            try {
                // The holder is looked up in viewCache, which getView fills by urlId, so the
                // tapped row's VideoItemHolder receives this download's callbacks; the row must
                // have been drawn for the lookup to find it.
                DownloadItemHolder holder = (DownloadItemHolder) viewCache.get(currentVideo.getUrlid()).getTag();
                videoManager.startDownload(currentVideo.getUrl(), currentVideo.getLabel(), currentVideo
                        .getUrlid(), currentVideo.getFileSavePath(), currentVideo.getCategorylabel(),
                        currentVideo.isAutoResume(), currentVideo.isAutoRename(), holder);
            } catch (DbException e) {
                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Called only for non-recorded rows; recorded videos are stopped through videoManager in the
     * click handler. For ZhanShi the local state is set to STOP before the manager is told, so the
     * row shows as paused on its next draw even before a callback arrives.
     */
    private void stopDownload() {
        if (isBaijiayunItem) { // 点击的是百家云列表
            baijiayunManager.pauseDownload(currentBaijiayun);
        } else {
            List<String> vodIds = new ArrayList<>();
            currentZhanShi.setState(VodDownLoadStatus.STOP.getStatus());
            vodIds.add(currentZhanShi.getVodid());
            zhanShiManager.stopDownloads(vodIds);
        }
    }

    /**
     * Collects the items for every selected position first and removes them afterwards, because
     * removing while scanning would shift later positions onto other items. Example with 2
     * recorded, 3 ZhanShi and 1 Baijiayun rows: position 1 is recorded item 1, position 4 is
     * ZhanShi item 4 - 2 = 2, position 5 is Baijiayun item 5 - 2 - 3 = 0, and position 6 lies past
     * the last row index 5.
     */
    public void deleteSelected() {

        List<DownloadVideoInfo> deleteList = new ArrayList<>();
        List<ZhanShiDownloadInfo> liveDeleteList = new ArrayList<>(); //直播列表中要删除的对象集合
        List<BaijiayunDownloadInfo> baijiayunDeleteList = new ArrayList<>();//百家云的列表中要删除的对象集合

        for (Integer position : activity.selectedPositions) {
            // A position beyond the last row ends the scan of selectedPositions.
            if (position > (downloadVideoList.size() + zhanShiList.size() + baijiayunList.size()) - 1) {
                break;
            }
            if (downloadVideoList != null && downloadVideoList.size() > position) {
                deleteList.add(downloadVideoList.get(position));
            } else if ((zhanShiList != null && (
                    zhanShiList.size() + (downloadVideoList == null ? 0 : downloadVideoList.size())) > position)) { //直播列表
                liveDeleteList.add(zhanShiList.get(position - (downloadVideoList == null ? 0 : downloadVideoList.size())));
            } else {//百家云列表
                baijiayunDeleteList.add(baijiayunList.get(position - (downloadVideoList == null ? 0 : downloadVideoList.size()) - (zhanShiList == null ? 0 : zhanShiList.size())));
            }
        }

        // Each item is removed from its manager before the in-memory list; if the recorded or
        // Baijiayun manager throws DbException the item stays in the list and keeps its row.
        for (DownloadVideoInfo downloadVideoInfo : deleteList) {
            try {
                videoManager.removeDownload(downloadVideoInfo);
                // 更新内存里的数据
                downloadVideoList.remove(downloadVideoInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        //直播列表
        for (ZhanShiDownloadInfo zhanShiDownloadInfo : liveDeleteList) {
            zhanShiManager.deleteDownload(zhanShiDownloadInfo.getVodid());
            zhanShiList.remove(zhanShiDownloadInfo);
        }
        //百家云列表
        for (BaijiayunDownloadInfo baijiayunDownloadInfo : baijiayunDeleteList) {
            try {
                baijiayunManager.deleteDownload(baijiayunDownloadInfo);
                baijiayunList.remove(baijiayunDownloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        // Runs once all three lists have shrunk; this method does not notify the adapter.
        finishIfEmpty();
    }

    /**
     * 录播列表为空且处于编辑状态时退出编辑状态
     */
    public void finishIfEmpty() {
        // Only the recorded list decides here; the ZhanShi and Baijiayun lists are not checked,
        // and edit mode is left only if the activity is in it.
        if (downloadVideoList.size() == 0) {
            if (activity.isEditMode) {
                activity.exitEditMode();
            }
        }
    }

    /**
     * 更新界面
     */
    public void refresh() {
        // Lets the host redraw rows after it changes selection or edit mode; it needs onCreateView
        // to have run, since the adapter is created there.
        adapter.notifyDataSetChanged();
    }

    private void initListView(View view) {
        listView = view.findViewById(R.id.downloading_voide_lv);
        // The noloading view replaces the list whenever getCount returns 0, that is when all three
        // lists are empty.
        listView.setEmptyView(view.findViewById(R.id.noloading));
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap only toggles the position in the activity's selection and
                // flips the checkbox on the tapped row directly, without a full redraw. The holder
                // type to cast to follows from the row kind: recorded rows carry a VideoItemHolder
                // tag, other rows an ItemHolder.
                if (activity.isEditMode) { //处于选择编辑状态
                    //按位置判断点击的条目属于哪个列表
                    if (downloadVideoList != null && downloadVideoList.size() > position) {
                        isNonVideoItem = false;
                    } else { //在直播列表或者百家云列表
                        isNonVideoItem = true;
                    }

                    if (activity.isSelected(position)) {
                        // The boxed argument makes this a removal of the value position, not of an
                        // element at that index.
                        activity.selectedPositions.remove(new Integer(position));
                        if (isNonVideoItem) {
                            ItemHolder holder = (ItemHolder) view.getTag();
                            holder.checkBox.setSelected(false);
                        } else {
                            DownloadAdapter.VideoItemHolder holder = (DownloadAdapter.VideoItemHolder) view.getTag();
                            holder.checkBox.setSelected(false);
                        }
                    } else {
                        activity.selectedPositions.add(new Integer(position));
                        if (isNonVideoItem) {
                            ItemHolder holder = (ItemHolder) view.getTag();
                            holder.checkBox.setSelected(true);
                        } else {
                            DownloadAdapter.VideoItemHolder holder = (DownloadAdapter.VideoItemHolder) view.getTag();
                            holder.checkBox.setSelected(true);
                        }
                    }
                    activity.updateSelectedCount();

                } else {
                    // Outside edit mode the tapped row sets the current item and both flags, and
                    // its state chooses the action: startable states go through
                    // startDownloadIfOnline, running or waiting ones are paused, other states only
                    // toast or do nothing.
                    DownloadState state = null;
                    if (downloadVideoList != null && downloadVideoList.size() > position) {//加载课程列表
                        // Without header views, getItemAtPosition returns the adapter's getItem,
                        // which indexes downloadVideoList directly; that is why it is used only on
                        // recorded rows.
                        currentVideo = (DownloadVideoInfo) parent.getItemAtPosition(position);
                        state = currentVideo.getState();
                        isNonVideoItem = false;
                        isBaijiayunItem = false;
                    } else {
                        isNonVideoItem = true;
                        if ((zhanShiList != null && (zhanShiList.size() + (
                                downloadVideoList == null ? 0 : downloadVideoList.size())) > position)) { //加载直播列表
                            isBaijiayunItem = false;
                            currentZhanShi = zhanShiList.get(position - (downloadVideoList == null ? 0 : downloadVideoList.size()));
                            // ZhanShi and Baijiayun keep integer statuses, converted with
                            // DownloadState.fromStatus so the switches below can share the enum
                            // cases.
                            state = DownloadState.fromStatus(currentZhanShi.getState());
                        } else { //加载百家云列表
                            isBaijiayunItem = true;
                            currentBaijiayun = baijiayunList.get(position - (zhanShiList == null ? 0 :
                                    zhanShiList.size()) - (downloadVideoList == null ? 0 : downloadVideoList.size()));
                            state = DownloadState.fromStatus(currentBaijiayun.getState());
                        }
                    }

                    // Baijiayun rows: finished, stopped or cancelled tasks are started again, and
                    // waiting or started ones are paused through stopDownload.
                    if (isNonVideoItem && isBaijiayunItem) { //点击的是百家云的下载列表
                        switch (state) {
                            case FINISHED:
                            case STOPPED:
                            case CANCEL://已取消
                                startDownloadIfOnline();
                                break;
                            case WAITING://等待
                            case STARTED://下载中
                                stopDownload();
                                break;
                            case ERROR:
                                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Recorded and ZhanShi rows: a finished row only toasts, a stopped or
                        // failed one restarts, and a waiting or running one is stopped by its own
                        // manager.
                        switch (state) {
                            case FINISHED:
                                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                break;
                            case STOPPED:
                            case ERROR:
                                startDownloadIfOnline();
                                break;
                            case WAITING:
                            case STARTED:
                                if (isNonVideoItem) { //直播列表
                                    stopDownload();
                                } else { //录播列表
                                    videoManager.stopDownload(currentVideo);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * View references for ZhanShi and Baijiayun rows, filled by findViewById in getView; the tag
     * type is what tells these rows apart from recorded rows, whose tag is a VideoItemHolder.
     */
    class ItemHolder {
        CheckBox checkBox;
        ProgressBar progressBar;
        TextView titleText, sizeText, speedText, stateText;//已下载/总大小，下载速度
    }

    /**
     * Reads the outer fragment's list fields on every call, so a callback that reassigns a list
     * takes effect on the next redraw. Recorded rows get their own cached views and holders; other
     * rows recycle views and are redrawn from their info each time.
     */
    public class DownloadAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        // 首次显示时恢复下载中和等待中的任务
        private boolean firstLoad = true;
        // View容器
        private Map<Integer, ItemHolder> viewHolders;
        /**
         * Positions of recorded rows found waiting during the first pass; they are started only
         * after the pass reaches the last recorded row, so rows that were already started are
         * resubmitted before them.
         */
        private List<Integer> pendingPositions = new ArrayList<>();
        /**
         * Last sample of the app's received kilobytes and its time in milliseconds, shared by
         * every row that calls getSpeedText.
         */
        private long lastTotalKb = 0;
        private long lastSampleTime = 0;

        public DownloadAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            //行数是 录播 + 直播 + 百家云
            return downloadVideoList.size() + zhanShiList.size() + baijiayunList.size();
        }

        @Override
        public Object getItem(int position) {
            // Meaningful only for recorded rows: it indexes downloadVideoList for any position and
            // returns null only when that list is empty.
            return downloadVideoList.size() == 0 ? null : downloadVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            /* 录播列表 */
            if ((downloadVideoList == null ? 0 : downloadVideoList.size()) > position) {
                final DownloadVideoInfo downloadVideoInfo = (DownloadVideoInfo) getItem(position);
                // convertView is ignored for recorded rows: their view comes from viewCache by
                // urlId, so a running download keeps writing to the same VideoItemHolder however
                // the list scrolls.
                view = viewCache.get(downloadVideoInfo.getUrlid());
                final VideoItemHolder itemHolder;
                if (view == null) {
                    view = inflater.inflate(R.layout.downloading_video_item, null);
                    // A holder is created once per urlId; the view and holder then stay in
                    // viewCache for later draws and for startDownload lookups.
                    itemHolder = new VideoItemHolder(view, downloadVideoInfo);
                    view.setTag(itemHolder);
                    viewCache.put(downloadVideoInfo.getUrlid(), view);
                } else {
                    itemHolder = (VideoItemHolder) view.getTag();
                }

                if (activity.isEditMode) { // 处于选择编辑状态
                    itemHolder.checkBox.setVisibility(View.VISIBLE);
                    if (activity.isSelected(position)) {
                        itemHolder.checkBox.setSelected(true);
                    } else {
                        itemHolder.checkBox.setSelected(false);
                    }
                } else {
                    itemHolder.checkBox.setVisibility(View.GONE);
                }

                // The pause tip is shown once, under the first recorded row, and the static flag
                // is cleared so later redraws and later instances of this screen skip it.
                if (position == 0) {
                    if (DownloadingActivity.showPauseTip) {
                        tipPopup.showAsDropDown(itemHolder.itemLayout, 0, 0, 5);
                        DownloadingActivity.showPauseTip = false;
                    }
                }

                // First pass after creation: started downloads are resubmitted at once with this
                // row's holder, and waiting ones are queued in pendingPositions.
                if (firstLoad) {
                    if (downloadVideoInfo.getState() == DownloadState.STARTED) {
                        try {
                            videoManager.startDownload(downloadVideoInfo.getUrl(), downloadVideoInfo.getLabel(),
                                    downloadVideoInfo.getUrlid(),
                                    downloadVideoInfo.getFileSavePath(), downloadVideoInfo.getCategorylabel(),
                                    downloadVideoInfo.isAutoResume(),
                                    downloadVideoInfo.isAutoRename(), itemHolder);
                        } catch (DbException e) {
                            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                        }
                    } else if (downloadVideoInfo.getState() == DownloadState.WAITING) {
                        pendingPositions.add(position);
                    }
                    // When the last recorded row is drawn the first pass ends: firstLoad turns
                    // false and each queued waiting position is started, its holder taken from
                    // viewCache, which holds every recorded row drawn so far.
                    if (position == (downloadVideoList.size() - 1)) {
                        firstLoad = false;
                        for (int i = 0; i < pendingPositions.size(); i++) {
                            try {
                                videoManager.startDownload(downloadVideoList.get(pendingPositions.get(i))
                                                .getUrl(),
                                        downloadVideoList.get(pendingPositions.get(i)).getLabel(),
                                        downloadVideoList.get(pendingPositions.get(i)).getUrlid(),
                                        downloadVideoList.get(pendingPositions.get(i)).getFileSavePath(),
                                        downloadVideoList.get(pendingPositions.get(i)).getCategorylabel(),
                                        downloadVideoList.get(pendingPositions.get(i)).isAutoResume(),
                                        downloadVideoList.get(pendingPositions.get(i)).isAutoRename(),
                                        (VideoItemHolder) viewCache.get(downloadVideoList
                                                .get(pendingPositions.get(i)).getUrlid()).getTag());
                            } catch (DbException e) {
                                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else {
                ItemHolder itemHolder;
                // 录播条目的视图（VideoItemHolder，按 urlId 缓存）不能拿来复用
                if (convertView == null || !(convertView.getTag() instanceof ItemHolder)) {
                    // Non-recorded rows use the same layout as recorded ones, but their views are
                    // found by id rather than through VideoItemHolder.
                    view = inflater.inflate(R.layout.downloading_video_item, null);
                    itemHolder = new ItemHolder();
                    itemHolder.checkBox = view.findViewById(R.id.loading_check);
                    itemHolder.progressBar = view.findViewById(R.id.loading_progress);
                    itemHolder.sizeText = view.findViewById(R.id.downloading_size);
                    itemHolder.speedText = view.findViewById(R.id.download_speed);
                    itemHolder.stateText = view.findViewById(R.id.load_state);
                    itemHolder.titleText = view.findViewById(R.id.video_title);
                    view.setTag(itemHolder);
                } else {
                    itemHolder = (ItemHolder) convertView.getTag();
                }


                if (activity.isEditMode) { // 处于选择编辑状态
                    itemHolder.checkBox.setVisibility(View.VISIBLE);
                    if (activity.isSelected(position)) {
                        itemHolder.checkBox.setSelected(true);
                    } else {
                        itemHolder.checkBox.setSelected(false);
                    }
                } else {
                    itemHolder.checkBox.setVisibility(View.GONE);
                }

                /* 直播列表 */
                if ((downloadVideoList == null ? 0 : downloadVideoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) > position) {//在直播列表显示
                    try {
                        if (zhanShiList != null) {
                            updateZhanShiItem(itemHolder, zhanShiList.get(position - (downloadVideoList == null ? 0 : downloadVideoList.size())));
                        }

                    } catch (Exception e) {
                    }
                    return view;
                } else if (baijiayunList.size() == 0) {
                    return view;
                }

                /* 百家云列表 */
                final BaijiayunDownloadInfo baijiayunDownloadInfo = baijiayunList.get(position - (downloadVideoList == null ? 0 : downloadVideoList.size())
                        - (zhanShiList == null ? 0 : zhanShiList.size()));
                // vodid must be numeric text, since it is parsed with Long.parseLong to find the
                // task.
                final DownloadTask downloadTask = baijiayunManager.getDownloadTask(Long.parseLong(baijiayunDownloadInfo.getVodid()), baijiayunDownloadInfo.getType());
                // A task stored as waiting or started is started every time its row is drawn, not
                // only on the first pass.
                if (baijiayunDownloadInfo.getState() == BjyDownloadManager.WAITING || baijiayunDownloadInfo.getState() == BjyDownloadManager.STARTED) {
                    downloadTask.start();
                }
                if (viewHolders == null) {
                    viewHolders = new HashMap<>();
                }
                // The holder is registered under its position before updateBaijiayunItem runs,
                // because that method reads it back from viewHolders.
                viewHolders.put(position, itemHolder);
                updateBaijiayunItem(position, baijiayunDownloadInfo, downloadTask);

                // A fresh listener is set on each draw; every status callback copies the task's
                // status, progress and total length into the info and redraws the holder
                // registered for this listener's position.
                downloadTask.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDeleted(DownloadTask task) {
                        // 做删除后的一些处理，比如ui变化
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(DownloadTask task, HttpException e) {
                        // 出错后的处理，比如ui变化等
                        baijiayunDownloadInfo.setState(task.getTaskStatus().getType());
                        baijiayunDownloadInfo.setProgress((int) task.getProgress());
                        baijiayunDownloadInfo.setFileLength(task.getTotalLength());
                        updateBaijiayunItem(position, baijiayunDownloadInfo, downloadTask);
                    }

                    @Override
                    public void onFinish(DownloadTask task) {
                        // 完成后的处理
                        baijiayunDownloadInfo.setState(task.getTaskStatus().getType());
                        baijiayunDownloadInfo.setFileSavePath(task.getVideoFilePath());
                        baijiayunDownloadInfo.setFileLength(task.getTotalLength());
                        baijiayunDownloadInfo.setProgress((int) task.getProgress());
                        updateBaijiayunItem(position, baijiayunDownloadInfo, downloadTask);

                        // On finish the list is reloaded from the manager and the adapter redrawn,
                        // then finishIfEmpty may end edit mode.
                        baijiayunList = baijiayunManager.getDownloadList();
                        notifyDataSetChanged();
                        finishIfEmpty();
                    }

                    @Override
                    public void onPaused(DownloadTask task) {
                        // 暂停后的处理
                        baijiayunDownloadInfo.setState(task.getTaskStatus().getType());
                        baijiayunDownloadInfo.setProgress((int) task.getProgress());
                        baijiayunDownloadInfo.setFileLength(task.getTotalLength());
                        updateBaijiayunItem(position, baijiayunDownloadInfo, downloadTask);
                    }

                    @Override
                    public void onProgress(DownloadTask task) {
                        // 进度变化后的处理
                        baijiayunDownloadInfo.setState(task.getTaskStatus().getType());
                        baijiayunDownloadInfo.setProgress((int) task.getProgress());
                        baijiayunDownloadInfo.setFileLength(task.getTotalLength());
                        updateBaijiayunItem(position, baijiayunDownloadInfo, downloadTask);
                    }

                    @Override
                    public void onStarted(DownloadTask task) {
                        // 开始下载后的处理
                        baijiayunDownloadInfo.setState(task.getTaskStatus().getType());
                        baijiayunDownloadInfo.setProgress((int) task.getProgress());
                        baijiayunDownloadInfo.setFileLength(task.getTotalLength());
                        updateBaijiayunItem(position, baijiayunDownloadInfo, downloadTask);
                    }
                });

            }
            return view;
        }

        /**
         * Linear search by urlId returning the first match or null, so callers skip the state
         * update when the entry has already left the list.
         */
        private DownloadVideoInfo findVideoByUrlid(String urlid) {
            DownloadVideoInfo res = null;
            for (DownloadVideoInfo videoInfo : downloadVideoList) {
                if (videoInfo.getUrlid().equals(urlid)) {
                    res = videoInfo;
                    break;
                }
            }
            return res;
        }

        //更新百家云下载状态
        private void updateBaijiayunItem(int position, BaijiayunDownloadInfo baijiayunDownloadInfo, DownloadTask
                downloadTask) {

            // Redraws the holder registered for position from the task's live values, writes those
            // values back into the info, and saves it with updateDownloadInfo, where a DbException
            // is only printed. getView must have put a holder for position into viewHolders first.
            ItemHolder itemHolder = viewHolders.get(position);
            itemHolder.titleText.setText(baijiayunDownloadInfo.getLabel());
            itemHolder.progressBar.setProgress((int) downloadTask.getProgress());

            int state = downloadTask.getTaskStatus().getType();
            baijiayunDownloadInfo.setState(state);
            baijiayunDownloadInfo.setFileSavePath(downloadTask.getVideoFilePath());
            baijiayunDownloadInfo.setFileLength(downloadTask.getTotalLength());
            baijiayunDownloadInfo.setProgress((int) downloadTask.getProgress());

            switch (state) {
                case BjyDownloadManager.WAITING: //等待
                    itemHolder.stateText.setText("等待中");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case BjyDownloadManager.STARTED: //开始下载
                    itemHolder.stateText.setText("缓存中");
                    itemHolder.stateText.setVisibility(View.GONE);
                    itemHolder.sizeText.setText(baijiayunDownloadInfo.getProgress() + "%");
                    itemHolder.speedText.setVisibility(View.VISIBLE);
                    // getSpeedText measures the whole app's received traffic, not this task's
                    // alone.
                    itemHolder.speedText.setText(getSpeedText(context));
                    break;
                case BjyDownloadManager.STOPPED:
                    itemHolder.stateText.setText("已暂停，点击继续下载");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case BjyDownloadManager.ERROR:
                    itemHolder.stateText.setText("已暂停");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case BjyDownloadManager.FINISHED:
                    itemHolder.stateText.setText("已完成");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case 5:
                    itemHolder.stateText.setText("已取消");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                default:
                    itemHolder.stateText.setText("已暂停，点击继续下载");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
            }

            try {
                baijiayunManager.updateDownloadInfo(baijiayunDownloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // A finished task reloads the list from the manager and redraws, so the manager's list
            // decides whether the row stays.
            if (state == BjyDownloadManager.FINISHED) {
                baijiayunList = baijiayunManager.getDownloadList();
                notifyDataSetChanged();
            }
        }

        //直播列表
        private void updateZhanShiItem(ItemHolder itemHolder, ZhanShiDownloadInfo zhanShiDownloadInfo) {
            // Maps the integer state from VodDownloadManager to row text: -1 and 1 show the
            // percentage and current speed, 2 shows finished, -2 shows waiting, and 0, 3, 4 and
            // any other value show the paused prompt.
            itemHolder.titleText.setText(zhanShiDownloadInfo.getLabel());
            itemHolder.progressBar.setProgress(zhanShiDownloadInfo.getProgress());
            switch (zhanShiDownloadInfo.getState()) {
                case -1:
                    itemHolder.stateText.setText("");
                    itemHolder.sizeText.setText(zhanShiDownloadInfo.getProgress() + "%");
                    itemHolder.speedText.setText(getSpeedText(context));
                    itemHolder.stateText.setVisibility(View.GONE);
                    itemHolder.speedText.setVisibility(View.VISIBLE);
                    break;
                case 0: // 暂停
                    itemHolder.stateText.setText("已暂停，点击继续下载");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case 1:
                    itemHolder.stateText.setText("");
                    itemHolder.sizeText.setText(zhanShiDownloadInfo.getProgress() + "%");
                    itemHolder.speedText.setText(getSpeedText(context));
                    itemHolder.stateText.setVisibility(View.GONE);
                    itemHolder.speedText.setVisibility(View.VISIBLE);
                    break;
                case 2: // 完成
                    itemHolder.stateText.setText("已完成");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case 3:
                    itemHolder.stateText.setText("已暂停，点击继续下载");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case 4:
                    itemHolder.stateText.setText("已暂停，点击继续下载");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                case -2: // 等待
                    itemHolder.stateText.setText("等待中");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
                default:
                    itemHolder.stateText.setText("已暂停，点击继续下载");
                    itemHolder.stateText.setVisibility(View.VISIBLE);
                    itemHolder.speedText.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Estimates speed as the change in the app's received kilobytes since the previous call,
         * per second. Example: a previous sample of 1,000 KB and a new one of 1,512 KB taken 2,000
         * ms later give (512 × 1000) / 2000 = 256. When TrafficStats reports UNSUPPORTED the total
         * is taken as 0.
         */
        public String getSpeedText(Context context) {
            long downloadBytes = android.net.TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
            long totalKb;
            if (downloadBytes == TrafficStats.UNSUPPORTED) {
                totalKb = 0;

            } else {
                totalKb = downloadBytes / 1024;
            }
            long currentTime = System.currentTimeMillis();
            // The check avoids division by zero when two calls fall in the same millisecond,
            // giving 0. On the first call lastSampleTime is 0, so the whole received total is
            // divided over the full clock value.
            long downloadSpeed = currentTime - lastSampleTime != 0
                    ? (totalKb - lastTotalKb) * 1000 / (currentTime - lastSampleTime) : 0;
            lastSampleTime = currentTime;
            lastTotalKb = totalKb;
            return String.valueOf(downloadSpeed) + " kb/s";
        }

        /**
         * Row holder for a recorded video and also the callback target handed to
         * videoManager.startDownload; its views are annotated for xUtils injection. Each status
         * callback updates the matching downloadVideoList entry by urlId, then redraws from the
         * holder's own downloadInfo.
         */
        public class VideoItemHolder extends DownloadItemHolder {

            @ViewInject(R.id.video_title)
            private TextView titleText;
            @ViewInject(R.id.loading_progress)
            private ProgressBar progressBar;
            @ViewInject(R.id.downloading_size)
            private TextView sizeText;
            @ViewInject(R.id.download_speed)
            private TextView speedText;
            @ViewInject(R.id.load_state)
            private TextView stateText;
            @ViewInject(R.id.loading_check)
            public CheckBox checkBox;
            @ViewInject(R.id.down_item)
            private LinearLayout itemLayout;


            public VideoItemHolder(View view, DownloadVideoInfo downloadInfo) {
                super(view, downloadInfo);
                // Drawn from the stored state right away, before any download callback arrives.
                refreshState();
            }

            @Override
            public void onStarted() {
                DownloadVideoInfo downloadVideoInfo = findVideoByUrlid(downloadInfo.getUrlid());
                if (downloadVideoInfo != null) {
                    downloadVideoInfo.setState(DownloadState.STARTED);
                }
                refreshState();
            }

            @Override
            public void onWaiting() {
                DownloadVideoInfo downloadVideoInfo = findVideoByUrlid(downloadInfo.getUrlid());
                if (downloadVideoInfo != null) {
                    downloadVideoInfo.setState(DownloadState.WAITING);
                }
                refreshState();
            }

            /**
             * Sets title, progress and state text from downloadInfo; only STARTED hides the state
             * text and shows size and speed, which onLoading then fills in.
             */
            public void refreshState() {
                titleText.setText(downloadInfo.getLabel());
                progressBar.setProgress(downloadInfo.getProgress());
                switch (downloadInfo.getState()) {
                    case WAITING:
                        stateText.setText("等待中");
                        stateText.setVisibility(View.VISIBLE);
                        speedText.setVisibility(View.GONE);
                        break;
                    case STARTED:
                        stateText.setText("");
                        stateText.setVisibility(View.GONE);
                        sizeText.setVisibility(View.VISIBLE);
                        speedText.setVisibility(View.VISIBLE);
                        break;
                    case FINISHED:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已完成");
                        speedText.setVisibility(View.GONE);
                        break;
                    case STOPPED:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已暂停，点击继续下载");
                        speedText.setVisibility(View.GONE);
                        break;
                    case ERROR:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已暂停，点击继续下载");
                        speedText.setVisibility(View.GONE);
                        break;
                    default:
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已暂停，点击继续下载");
                        speedText.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void update(DownloadVideoInfo downloadInfo) {
                super.update(downloadInfo);
                refreshState();
            }

            @Override
            public void onLoading(long total, long current) {
                // Speed uses the values from getCurrentold and getLoadingdata as the previous byte
                // count and its time: 1,048,576 more bytes over 500 ms gives 1,048,576 × 1000 /
                // 500 = 2,097,152 per second. It is computed only when that time is set and
                // earlier than now, which keeps the divisor positive; otherwise 0kB/s is shown.
                refreshState();
                sizeText.setText(FileSizeFormatter.format(current) + "/"
                        + FileSizeFormatter.format(downloadInfo.getFileLength()));
                long currentTime = System.currentTimeMillis();
                if (downloadInfo.getLoadingdata() > 0 && downloadInfo.getLoadingdata() < currentTime) {
                    long speed = (current - downloadInfo.getCurrentold()) * 1000 / (currentTime - downloadInfo.getLoadingdata());
                    speedText.setText(FileSizeFormatter.format(speed) + "/s");
                } else {
                    speedText.setText("0kB/s");
                }
            }

            @Override
            public void onSuccess(File t) {
                // A completed download leaves this screen: it is removed from downloadVideoList
                // and the adapter is redrawn.
                refreshState();
                downloadVideoList.remove(downloadInfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                // Failures are marked ERROR, which the click handler treats as restartable.
                DownloadVideoInfo downloadVideoInfo = findVideoByUrlid(downloadInfo.getUrlid());
                if (downloadVideoInfo != null) {
                    downloadVideoInfo.setState(DownloadState.ERROR);
                }
                refreshState();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request is recorded as STOPPED, so the row shows the paused prompt
                // and a tap restarts it.
                DownloadVideoInfo downloadVideoInfo = findVideoByUrlid(downloadInfo.getUrlid());
                if (downloadVideoInfo != null) {
                    downloadVideoInfo.setState(DownloadState.STOPPED);
                }
                refreshState();
            }

        }

    }

    /**
     * Popup with a fixed hint, sized to its content; it is focusable and touchable outside with a
     * background set, so a touch outside it dismisses it.
     */
    public static class TipPopup extends PopupWindow {

        @SuppressLint("InflateParams")
        public TipPopup(Context context) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.zhangjieke_pop_layout, null);
            TextView textView = view.findViewById(R.id.download_pop);
            textView.setText("点击这里可以暂停哦~");
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
        }
    }

    /**
     * Required by VodDownLoader.OnDownloadListener; this screen does nothing with record info.
     */
    @Override
    public void onRecordInfo(String oid, long pos, long duration, long rate) {
    }
}
