/*
 * Lists unfinished video downloads gathered from four download managers, each tied to a terrace
 * code, and lets the user pause, resume, play or delete them. onCreateView gets the managers,
 * fills downloadInfos, hands that list to the adapter and starts a 2000 ms polling task that
 * rebuilds the list and redraws it. Platform 2 events also arrive through the VodDownLoader
 * callbacks, which update the matching entry in place by vid. The host activity owns the edit-mode
 * flag and the selection list. A tap either toggles selection or goes to handleDownloadAction, and
 * deleteSelected sends each selected item to its own manager.
 */
package com.prisavan.download.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.cclive.activity.CCOfflineActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.download.BjyDownloadManager;
import com.prisavan.download.CcDownloadManager;
import com.prisavan.download.DownloadManager;
import com.prisavan.download.VodDownloadManager;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.question.QuestionVideoActNew;
import com.prisavan.zhanshi.activity.ZhanShiOfflineVodPlayAct;
import com.prisavan_junioraccountant.R;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import adapters.DownloadInfoAdapter;

/**
 * 正在下载Fragment
 */

public class BeDownloadingVoideFragment extends BaseFragmentNew implements VodDownLoader.OnDownloadListener{

    /**正在下载的列表项*/
    private ListView listView;
    /**
     * Built over downloadInfos itself, so changing that list and then calling notifyDataSetChanged
     * is how rows change on screen.
     */
    private DownloadInfoAdapter adapter;
    /**
     * Row last tapped. handleDownloadAction reads this field instead of a parameter, so the click
     * listener sets it first.
     */
    private DownloadInfo currentInfo;
    /**
     * Set by a cast in onCreate, so the host must be a BeDownloadingActivity or the cast throws
     * ClassCastException. isEditMode, selectedInfos and the selection UI methods all come from it.
     */
    private BeDownloadingActivity activity;

    /**
     * One manager per terrace code: "1" alyDownloader, "2" zhanshiDownloader, "3" bjyDownloader,
     * "5" ccDownloader. They are assigned in initDownloaders from onCreateView, so they are null
     * until the view has been created.
     */
    public VodDownloadManager zhanshiDownloader;
    public CcDownloadManager ccDownloader;
    public BjyDownloadManager bjyDownloader;
    public DownloadManager alyDownloader;

    /**
     * A single list instance shared with the adapter. reloadDownloadList clears and refills it
     * instead of replacing it, so the adapter keeps reading the same object.
     */
    public List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is not null here because onCreate runs after the fragment is attached.
        activity = (BeDownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_downloading_voide_fragement_layout, null, false);
        // Runs before initListView, so downloadInfos is already filled when the adapter is built.
        // zhanshiDownloader must also exist before the callback is registered below.
        initDownloaders();
        initListView(view);
        // The first poll runs 2000 ms after the view is built, and refreshTask reschedules itself
        // after that.
        handler.postDelayed(refreshTask, 2000);
       // Routes the platform 2 VodDownLoader events below to this fragment.
       zhanshiDownloader.setUICallback(this);
        return view;
    }

    /**
     * Finds the first entry whose platform 2 vod id equals vid and copies the manager's current
     * state into it. The break means a later entry with the same id is left unchanged.
     */
    @Override
    public void onDLError(String vid, int errorCode) {
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (TextUtils.equals(vid,downloadInfos.get(i).getZhanshivodid())){
                downloadInfos.get(i).setZhanshistate(zhanshiDownloader.getState(vid));
                break;
            }
        }
    }

    /**
     * Along with the state, this marks the entry finished, stamps the time and stores the saved
     * path. The change stays in memory until the next poll rebuilds the list from the managers.
     */
    @Override
    public void onDLFinish(String vid, String path) {
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (TextUtils.equals(vid,downloadInfos.get(i).getZhanshivodid())){
                DownloadInfo downloadInfo = downloadInfos.get(i);
                downloadInfo.setZhanshistate(zhanshiDownloader.getState(vid));
                //已完成
                downloadInfo.setFinishstate(1);
                // Formats the current time with the device's default time zone in the pattern
                // year-month-day hour:minute:second. A new formatter is made on each call.
                downloadInfo.setFinishtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                //本地存放地址(也是播放地址)
                downloadInfo.setFilesavepath(path);
                break;
            }
        }
    }

    /**
     * Stores progress exactly as reported. Nothing here notifies the adapter, so the row shows the
     * new value at the next notifyDataSetChanged, for example from the polling task.
     */
    @Override
    public void onDLPosition(String vid, int progress) {
        for (int j = 0; j < downloadInfos.size(); j++) {
            if (TextUtils.equals(vid,downloadInfos.get(j).getZhanshivodid())){
                DownloadInfo downloadInfo = downloadInfos.get(j);
                downloadInfo.setZhanshistate(zhanshiDownloader.getState(vid));
                downloadInfo.setProgress(progress);
                break;
            }
        }
    }

    /**
     * The prepare, start and stop callbacks all copy zhanshiDownloader.getState(vid) into the
     * entry. The stored state comes from the manager, not from which event fired.
     */
    @Override
    public void onDLPrepare(String vid) {
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (TextUtils.equals(vid,downloadInfos.get(i).getZhanshivodid())){
                downloadInfos.get(i).setZhanshistate(zhanshiDownloader.getState(vid));
                break;
            }
        }
    }

    @Override
    public void onDLStart(String vid) {
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (TextUtils.equals(vid,downloadInfos.get(i).getZhanshivodid())){
                downloadInfos.get(i).setZhanshistate(zhanshiDownloader.getState(vid));
                break;
            }
        }
    }

    @Override
    public void onDLStop(String vid) {
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (TextUtils.equals(vid,downloadInfos.get(i).getZhanshivodid())){
                downloadInfos.get(i).setZhanshistate(zhanshiDownloader.getState(vid));
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This removes the polling task, so it stops touching the list and adapter after the
        // view is destroyed, and releases the platform 2 callback. onCreateView sets both again.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // Checks the registered callback before clearing it. If another listener registered after
        // this fragment, that listener is not removed.
        if (zhanshiDownloader.uiCallBack == this) {
            zhanshiDownloader.setUICallback(null);
        }
    }

    /**
     * Takes element 0 of the selection on each pass until the selection is empty, and sends it to
     * the manager for its terrace. A DbException is printed and the loop goes on, so one failed
     * delete does not stop the rest. An item with any other terrace code is only dropped from the
     * selection.
     */
    public void deleteSelected() {
        while (activity.selectedInfos.size() > 0) {
            DownloadInfo downloadInfo = activity.selectedInfos.get(0);
            switch (downloadInfo.getTerrace()) {
                case "1":
                    try {
                        alyDownloader.removeDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case "2":
                    zhanshiDownloader.delete(downloadInfo);
                    break;
                case "3":
                    try {
                        bjyDownloader.delete(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case "5":
                    try {
                        ccDownloader.removeDownload(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Removing the item is what moves the loop forward. Without this line, element 0 would
            // never change and the loop would not end.
            activity.selectedInfos.remove(downloadInfo);
        }
        // Rebuilds the list from the managers instead of removing rows locally, so the list shows
        // whatever each manager still holds.
        reloadDownloadList();
        // Once the last item is deleted, edit mode ends.
        finishIfEmpty();
    }

    /**
     * Acts only in edit mode. An empty list outside edit mode just shows the empty view.
     */
    public void finishIfEmpty() {
        if (downloadInfos.size() == 0 && activity.isEditMode) {
            activity.exitEditMode();
        }
    }

    /**
     * The null check matters because adapter exists only after onCreateView, and this public
     * method can be called before that.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化listview
     */
    private void initListView(View view) {
        new DownloadPausePopup(context);
        listView = view.findViewById(R.id.downloading_voide_lv);
        // The noloading view appears whenever the adapter has zero rows.
        listView.setEmptyView(view.findViewById(R.id.noloading));
        adapter = new DownloadInfoAdapter(activity, this, downloadInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped item is stored in the field so that handleDownloadAction can read it.
                currentInfo = (DownloadInfo) adapterView.getItemAtPosition(position);
                if (activity.isEditMode) {//在管理状态
                    // In edit mode a tap toggles the item's membership in the activity's
                    // selection. It updates only this row's select view, reached through the
                    // holder in the view tag, instead of refreshing the whole list.
                    if (activity.isSelected(currentInfo)) {
                        activity.selectedInfos.remove(currentInfo);
                    ((DownloadInfoAdapter.DownloadInfoHolder)(view.getTag())).selectView.setSelected(false);
                    } else {
                        activity.selectedInfos.add(currentInfo);
                        ((DownloadInfoAdapter.DownloadInfoHolder)(view.getTag())).selectView.setSelected(true);
                    }
                    // The activity then refreshes its own selection display after each toggle.
                    activity.updateSelectionUi();
                } else {
                    // Outside edit mode, the tap acts on the download itself, based on its terrace
                    // and state.
                    handleDownloadAction();
                }
            }
        });
    }

    /**
     * 暂停提示弹窗
     */
    public static class DownloadPausePopup extends PopupWindow {

        /**
         * Wrap-content popup with a transparent background. It is focusable and touchable outside,
         * so a tap outside the popup dismisses it.
         */
        public DownloadPausePopup(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View popView = inflater.inflate(R.layout.zhangjieke_pop_layout, null);
            TextView textView = popView.findViewById(R.id.download_pop);
            textView.setText("点击这里可以暂停哦~");
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(popView);
        }

    }

    /**
     * Required by VodDownLoader.OnDownloadListener. Record info is ignored here.
     */
    @Override
    public void onRecordInfo(String vid, long first, long second, long third) {

    }

    /**
     * 初始化各个平台下载器
     */
    private void initDownloaders() {
        // Every manager is fetched through a static accessor, and only the platform 3 manager
        // takes the context.
        alyDownloader = DownloadManager.getInstance();
        bjyDownloader = BjyDownloadManager.getIns(context);
        zhanshiDownloader = VodDownloadManager.getIns();
        ccDownloader = CcDownloadManager.getInstance();
        reloadDownloadList();
    }

    /**
     * Polls every 2000 ms on handler. It is posted from onCreateView and removed in onDestroyView.
     * It re-posts itself even in manage mode, so polling resumes as soon as manage mode ends.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // In edit mode the list is not rebuilt, so rows and selections stay the same while the
            // user picks items.
            if (!activity.isEditMode) {
                reloadDownloadList();
                adapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 2000);
        }
    };

    /**
     * 重新加载下载列表信息
     */
    private void reloadDownloadList() {
        // Clears and refills the list in a fixed order: platform 1, 2, 3, then 5. The platform 1
        // and 5 managers are passed their own terrace code. This method does not notify the
        // adapter; callers such as the polling task do that.
        downloadInfos.clear();
        downloadInfos.addAll(alyDownloader.getNotFinishedInfoList("1"));
        downloadInfos.addAll(zhanshiDownloader.getNotFinishedInfoList());
        downloadInfos.addAll(bjyDownloader.getNotFinishedInfoList());
        downloadInfos.addAll(ccDownloader.getNotFinishedInfoList("5"));

    }

    /**处理点击下载项动作*/
    private void handleDownloadAction() {
        // Picks the action from the tapped item's terrace code and then its per-platform state. An
        // active download is stopped, a stopped or failed one is restarted, and a finished one
        // opens the matching player.
        switch (currentInfo.getTerrace()) {
            case "1"://平台1(阿里云)
                switch (currentInfo.getAlystate()) {
                    case DownloadManager.WAITING://等待
                    case DownloadManager.STARTED://下载中
                        alyDownloader.stopDownload(currentInfo);
                        break;
                    case DownloadManager.FINISHED://已完成
                        // Plays the local copy. The saved file path and the isLocal and isCached
                        // flags are passed together with the vid.
                        Intent intent = QuestionVideoActNew.createIntent(context);
                        intent.putExtra("vid", currentInfo.getAlyurlid());
                        intent.putExtra("videoPath", currentInfo.getFilesavepath());
                        intent.putExtra("title", currentInfo.getDownloadtitle());
                        intent.putExtra("isLocal", true);
                        intent.putExtra("isCached", true);
                        startActivity(intent);
                        break;
                    case DownloadManager.STOPPED:
                    case DownloadManager.ERROR:
                        try {
                            // A restart passes every stored field of the entry back to the
                            // manager. If it throws DbException, a toast reports that the download
                            // could not start.
                            alyDownloader.startVideoDownload(
                                    currentInfo.getAlyurl(),
                                    currentInfo.getCategorytitle(),
                                    currentInfo.getCategoryid(),
                                    currentInfo.getCoursetitle(),
                                    currentInfo.getCourseid(),
                                    currentInfo.getCommoditytitle(),
                                    currentInfo.getCommodityid(),
                                    currentInfo.getModuletitle(),
                                    currentInfo.getModuleid(),
                                    currentInfo.getDownloadtitle(),
                                    currentInfo.getTier(),
                                    currentInfo.getFirsttitle(),
                                    currentInfo.getSecondtitle(),
                                    currentInfo.getAlyurlid(),
                                    currentInfo.getFilesavepath(),
                                    currentInfo.isAutoResume(),
                                    currentInfo.isAutoRename()
                            );
                        } catch (DbException e) {
                            e.printStackTrace();
                            showToast("开始下载失败");
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "2"://平台2(展视)
                switch (currentInfo.getZhanshistate()) {
                    // States -1, -2 and 1 are handled as running, so the tap stops the download.
                    case -1:
                    case -2:
                    case 1:
                        // The entry is marked STOP and saved before any callback arrives, so the
                        // stored record reads stopped right after the tap.
                        currentInfo.setZhanshistate(VodDownLoadStatus.STOP.getStatus());
                        zhanshiDownloader.stop(currentInfo.getZhanshivodid());
                        try {
                            zhanshiDownloader.updateDownloadInfo(currentInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 0:
                    case 4:
                    case 3:
                        // States 0, 4 and 3 restart the download. Turning on auto-download-next
                        // first lets the manager go on to further items after this one.
                        zhanshiDownloader.setAutoDownloadNext(true);
                        try {
                            zhanshiDownloader.startDownload(
                                    currentInfo.getCategorytitle(),
                                    currentInfo.getCategoryid(),
                                    currentInfo.getCoursetitle(),
                                    currentInfo.getCourseid(),
                                    currentInfo.getCommoditytitle(),
                                    currentInfo.getCommodityid(),
                                    currentInfo.getModuletitle(),
                                    currentInfo.getModuleid(),
                                    currentInfo.getDownloadtitle(),
                                    currentInfo.getZhanshivodid(),
                                    currentInfo.getFilelength()
                            );
                        } catch (DbException e) {
                            e.printStackTrace();
                            showToast("开始下载失败");
                            // This break leaves the state switch, so if the start fails the state
                            // is not set to START and nothing is saved.
                            break;
                        }
                        // Only after a successful start is the entry marked START and saved.
                        currentInfo.setZhanshistate(VodDownLoadStatus.START.getStatus());
                        try {
                            zhanshiDownloader.updateDownloadInfo(currentInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://已完成
                        Intent intent = new Intent(context, ZhanShiOfflineVodPlayAct.class);
                        // For state 2 the saved file path, not the vod id, is sent under the "vid"
                        // key.
                        intent.putExtra("vid", currentInfo.getFilesavepath());
                        intent.putExtra("title", currentInfo.getDownloadtitle());
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;
            case "3"://平台3(百家云)
                // Platform 3 uses BjyDownloadManager's own state constants, and its start and stop
                // calls take the whole entry.
                switch (currentInfo.getBjystate()) {
                    case BjyDownloadManager.STOPPED:
                    case BjyDownloadManager.ERROR:
                        bjyDownloader.start(currentInfo);
                        break;
                    case BjyDownloadManager.WAITING:
                    case BjyDownloadManager.STARTED:
                        bjyDownloader.stop(currentInfo);
                        break;
                    case BjyDownloadManager.FINISHED://已完成
                        // Type 0 opens the replay room. It parses bjyvodid as a long, so that
                        // field must hold a decimal number or Long.valueOf throws. The task's
                        // video and signal download info are passed as Gson JSON.
                        if (currentInfo.getBjytype() == 0) {
                            DownloadTask task = bjyDownloader.getTask(Long.valueOf(currentInfo.getBjyvodid()), 0);
                            Intent intent = new Intent(context, BJYReplayChatRoomActivity.class);
                            intent.putExtra("BJYislocal", true);
                            intent.putExtra("videoDownloadModel", new Gson().toJson(task.getVideoDownloadInfo()));
                            intent.putExtra("signalDownloadModel", new Gson().toJson(task.getSignalDownloadInfo()));
                            intent.putExtra("videoTitle", currentInfo.getDownloadtitle());
                            intent.putExtra("channelnumber", currentInfo.getBjytvid());
                            startActivity(intent);
                        } else {
                            // Any other type opens the offline player with the saved path, title
                            // and token.
                            Intent intent = new Intent(context, BaiJiaYunOfflineVodPlayAct.class).
                                    putExtra("vid",currentInfo.getFilesavepath()).
                                    putExtra("title",currentInfo.getDownloadtitle()).
                                    putExtra("token",currentInfo.getBjytoken()).
                                    putExtra("BJYlocal", true);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "5"://平台5(CC)
                // Platform 5 reads its state through getAlystate and compares it with
                // DownloadManager's constants, like platform 1.
                switch (currentInfo.getAlystate()) {
                    case DownloadManager.WAITING:
                    case DownloadManager.STARTED:
                        ccDownloader.stopDownload(currentInfo);
                        break;
                    case DownloadManager.STOPPED:
                    case DownloadManager.ERROR:
                        try {
                            ccDownloader.startVideoDownload(
                                    currentInfo.getAlyurl(),
                                    currentInfo.getCategorytitle(),
                                    currentInfo.getCategoryid(),
                                    currentInfo.getCoursetitle(),
                                    currentInfo.getCourseid(),
                                    currentInfo.getCommoditytitle(),
                                    currentInfo.getCommodityid(),
                                    currentInfo.getModuletitle(),
                                    currentInfo.getModuleid(),
                                    currentInfo.getDownloadtitle(),
                                    currentInfo.getTier(),
                                    currentInfo.getFirsttitle(),
                                    currentInfo.getSecondtitle(),
                                    currentInfo.getAlyurlid(),
                                    currentInfo.getFilesavepath(),
                                    currentInfo.isAutoResume(),
                                    currentInfo.isAutoRename()
                            );
                        } catch (DbException e) {
                            e.printStackTrace();
                            showToast("开始下载失败");
                        }
                        break;
                    case DownloadManager.FINISHED:
                    // States 6 to 11 are handled like FINISHED and open CCOfflineActivity with
                    // only the record id.
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        Intent intent = new Intent(context, CCOfflineActivity.class);
                        intent.putExtra("ccdowninfoID", currentInfo.getId());
                        startActivity(intent);

                        break;
                    default:
                        break;
                }
                break;
            // An unknown terrace code does nothing on tap.
            default:
                break;
        }
    }
}
