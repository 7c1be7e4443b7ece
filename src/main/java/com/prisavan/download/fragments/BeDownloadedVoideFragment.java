/*
 * Lists the videos already downloaded for the host activity's course, then plays or deletes each
 * one through the manager of the platform its record came from. The record's terrace string picks
 * the platform: "1", "2", "3" and "5" map to indexes 0 to 3, which select DownloadManager, the
 * ZhanShi VodDownloadManager, BjyDownloadManager and CcDownloadManager. loadData obtains all four
 * managers and fills a list that the adapter shares. A task reposted every 2000 ms reloads that
 * list outside edit mode until onDestroyView cancels it. In edit mode taps build the activity's
 * selectedInfos, which deleteSelected drains.
 */
package com.prisavan.download.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baijiayun.download.DownloadTask;
import com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity;
import com.prisavan.baijiayun.activity.BaiJiaYunOfflineVodPlayAct;
import com.prisavan.cclive.activity.CCOfflineActivity;
import com.prisavan.download.BjyDownloadManager;
import com.prisavan.download.CcDownloadManager;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager;
import com.prisavan.download.VodDownloadManager;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.question.QuestionVideoActNew;
import com.prisavan.zhanshi.activity.ZhanShiOfflineVodPlayAct;
import com.prisavan_junioraccountant.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import adapters.DownloadedVideoAdapter;
import dao.DownloadInfoDao;

/**
 * 已完成-视频fragment
 */
public class BeDownloadedVoideFragment extends BaseFragmentNew {

    private BeDownloadedActivity activity;
    private ListView listView;

    /**
     * Changed only through clear and addAll, because the adapter from initList wraps this exact
     * instance.
     */
    public List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    public DownloadManager downloadManager;
    public BjyDownloadManager bjyDownloadManager;
    public VodDownloadManager zhanShiDownloadManager;
    public CcDownloadManager ccDownloadManager;
    public DownloadInfoDao downloadDao;
    private DownloadedVideoAdapter adapter;

    /**
     * adapter is null until initList runs, so an early call is ignored.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set on every tap. playSelected reads it, so it must be assigned before that call.
     */
    private DownloadInfo selectedInfo;

    private void initList(View view) {
        listView = view.findViewById(R.id.downloaded_voide_lv);
        listView.setEmptyView(view.findViewById(R.id.id_ll_top));
        adapter = new DownloadedVideoAdapter(activity, downloadInfos);
        listView.setAdapter(adapter);
        // itemView is the tapped row, and its tag holds the adapter's ViewHolder.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            selectedInfo = (DownloadInfo) parent.getItemAtPosition(position);
            // In edit mode a tap toggles the item in selectedInfos and flips its icon through the
            // ViewHolder tag. Otherwise the tap plays the item.
            if (activity.isEditMode) {
                //编辑模式，点击选中或取消选中
                if (activity.isSelected(selectedInfo)) {
                    activity.selectedInfos.remove(selectedInfo);
                    DownloadedVideoAdapter.ViewHolder holder = (DownloadedVideoAdapter.ViewHolder) itemView.getTag();
                    holder.selectIcon.setSelected(false);
                } else {
                    activity.selectedInfos.add(selectedInfo);
                    DownloadedVideoAdapter.ViewHolder holder = (DownloadedVideoAdapter.ViewHolder) itemView.getTag();
                    holder.selectIcon.setSelected(true);
                }

                activity.updateSelectionUi();
            } else {
                //非编辑模式，点击播放
                playSelected();
            }
        });
    }

    /**
     * 播放选中项
     */
    private void playSelected() {

        // The value stays -1 when terrace matches none of the four codes, and no case of the
        // second switch handles -1, so such a tap opens nothing. For example, terrace "5" gives 3
        // and opens the CC offline player.
        int currentPlatformIndex = -1;
        String terrace = selectedInfo.getTerrace();
        // Switching on a String throws NullPointerException when terrace is null, so every record
        // must carry a terrace.
        switch (terrace) {
            case "1":
                currentPlatformIndex = 0;
                break;
            case "2":
                currentPlatformIndex = 1;
                break;
            case "3":
                currentPlatformIndex = 2;
                break;
            case "5":
                currentPlatformIndex = 3;
                break;
        }

        switch (currentPlatformIndex) {
            case 0:
                // Passes both the video id and the saved file path, with isLocal and isCached set
                // to true.
                Intent intent = QuestionVideoActNew.createIntent(context);
                intent.putExtra("vid", selectedInfo.getAlyurlid());
                intent.putExtra("videoPath", selectedInfo.getFilesavepath());
                intent.putExtra("title", selectedInfo.getDownloadtitle());
                intent.putExtra("isLocal", true);
                intent.putExtra("isCached", true);
                startActivity(intent);
                break;
            case 1:   //展世
                // The saved file path is sent under the key vid, so this player receives a path,
                // not an id.
                startActivity(new Intent(context, ZhanShiOfflineVodPlayAct.class)
                        .putExtra("vid", selectedInfo.getFilesavepath())
                        .putExtra("title", selectedInfo.getDownloadtitle()));
                break;
            case 2:   //百家云
                // A bjytype of 0 opens the replay room, which needs the stored DownloadTask. Any
                // other value plays the file at the saved path with the record's token.
                if (selectedInfo.getBjytype() == 0) {
                    // bjyvodid is parsed with Long.valueOf, which throws NumberFormatException for
                    // a non-numeric string.
                    DownloadTask task = bjyDownloadManager.getTask(Long.valueOf(selectedInfo.getBjyvodid()), 0);
                    Intent bjyMsgIntent = new Intent(context, BJYReplayChatRoomActivity.class);
                    bjyMsgIntent.putExtra("BJYislocal", true);          //是否本地离线缓存视频
                    // Gson turns the task's download info objects into JSON strings, because the
                    // intent carries them as string extras.
                    bjyMsgIntent.putExtra("videoDownloadModel", new Gson().toJson(task.getVideoDownloadInfo())); //视频下载辅助类
                    bjyMsgIntent.putExtra("signalDownloadModel", new Gson().toJson(task.getSignalDownloadInfo())); //supplement下载辅助类，回放聊天功能
                    bjyMsgIntent.putExtra("videoTitle", selectedInfo.getDownloadtitle());      //视频标题
                    bjyMsgIntent.putExtra("channelnumber", selectedInfo.getBjytvid());    //channelid
                    startActivity(bjyMsgIntent);
                } else {
                    startActivity(new Intent(context, BaiJiaYunOfflineVodPlayAct.class)
                            .putExtra("vid", selectedInfo.getFilesavepath())
                            .putExtra("title", selectedInfo.getDownloadtitle())
                            .putExtra("token", selectedInfo.getBjytoken())
                            .putExtra("BJYlocal", true));
                }
                break;
            case 3:  //CC
                Intent ccIntent = new Intent(context, CCOfflineActivity.class);
                // Only the record's database id is passed, not its path or title.
                ccIntent.putExtra("ccdowninfoID", selectedInfo.getId()); //数据库保存在DownloadInfo里那个的数据id
                startActivity(ccIntent);
                break;
        }

    }

    /**
     * Runs from onCreateView, after onCreate has set activity. The managers are fetched here so
     * that both playSelected and deleteSelected can use them.
     */
    private void loadData() {
        downloadManager = DownloadManager.getInstance();
        // This is the only manager obtained with the fragment's context.
        bjyDownloadManager = BjyDownloadManager.getIns(context);
        zhanShiDownloadManager = VodDownloadManager.getIns();
        ccDownloadManager = CcDownloadManager.getInstance();
        downloadDao = DownloadInfoDao.getInstance();
        downloadInfos.clear();
        downloadInfos.addAll(downloadDao.getDownloadedVideos(activity.localCourse.getCoursetitle()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BeDownloadedActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_my_cache_voide_fragement_layout, null, false);
        // Loading comes first so the adapter is built over a filled list. The repeating refresh
        // starts 2000 ms later.
        loadData();
        initList(view);
        handler.postDelayed(refreshTask, 2000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the self-reposting refresh task keeps running after the view is
        // destroyed. onCreateView posts it again for the next view.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reloads only outside edit mode so selected rows are not rebuilt. It always reposts,
            // so refreshing resumes when edit mode ends.
            if (!activity.isEditMode) {
                downloadInfos.clear();
                downloadInfos.addAll(downloadDao.getDownloadedVideos(activity.localCourse.getCoursetitle()));
                adapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 2000);
        }
    };

    public void deleteSelected() {
        // Always deletes the head of selectedInfos and then removes it, so each pass shrinks the
        // list by one even when a manager call throws. DbException is only logged.
        while (activity.selectedInfos.size() > 0) {
            DownloadInfo deletingInfo = activity.selectedInfos.get(0);
            int currentPlatformIndex = -1;
            String terrace = deletingInfo.getTerrace();
            // Same terrace mapping as playSelected. An unmapped terrace calls no manager, but the
            // item is still removed from selectedInfos below, so the loop ends and the record
            // stays stored.
            switch (terrace) {
                case "1":
                    currentPlatformIndex = 0;
                    break;
                case "2":
                    currentPlatformIndex = 1;
                    break;
                case "3":
                    currentPlatformIndex = 2;
                    break;
                case "5":
                    currentPlatformIndex = 3;
                    break;
            }

            switch (currentPlatformIndex) {
                case 0:
                    try {
                        downloadManager.removeDownload(deletingInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1: //展世
                    // This is the only manager call here without a try block, so no DbException is
                    // caught for ZhanShi deletions.
                    zhanShiDownloadManager.delete(deletingInfo);
                    break;
                case 2: //百家云
                    try {
                        bjyDownloadManager.delete(deletingInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: //CC
                    try {
                        ccDownloadManager.removeDownload(deletingInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            activity.selectedInfos.remove(deletingInfo);
        }

        // Reloaded from the database after all removals, so the list reflects what the managers
        // actually deleted, and then redrawn through refreshList.
        downloadInfos.clear();
        downloadInfos.addAll(downloadDao.getDownloadedVideos(activity.localCourse.getCoursetitle()));
        refreshList();
    }
}
