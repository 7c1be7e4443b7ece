/*
 * Shows the downloads in progress on two pager pages, video and handout, switched by the header
 * tabs. An edit mode lets the user pick rows of the current page into selectedInfos, select or
 * clear all of them, and delete them after a confirm dialog. The activity owns the edit flag and
 * the selection; the two fragments hold the lists, delete the selected rows and redraw on
 * refreshAdapter, which runs on both after every change. Switching tabs always leaves edit mode
 * and clears the selection, so a selection never mixes rows of both pages.
 */
package com.prisavan.download.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisavan.activities.BaseActivity;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.fragments.BeDownloadingPDFFragment;
import com.prisavan.download.fragments.BeDownloadingVoideFragment;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan_junioraccountant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载：视频/讲义两个 tab，编辑模式下选择、全选、删除
 */
public class BeDownloadingActivity extends BaseActivity implements View.OnClickListener {
    public boolean isEditMode = false; //是否是编辑状态
    public ArrayList<DownloadInfo> selectedInfos = new ArrayList<>(); //选中的下载项
    private BeDownloadingVoideFragment videoFragment;
    private BeDownloadingPDFFragment handoutFragment;
    private NoScrollViewPager viewPager;
    private TextView editText;
    private TextView selectAllText;
    private TextView selectedNumText;
    private View editLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_in_layout);
        editText = findViewById(R.id.edit_tv);
        selectAllText = findViewById(R.id.all_selecte_tv);
        selectedNumText = findViewById(R.id.selected_num);
        editLayout = findViewById(R.id.edit_ll);
        // The header tabs, edit, select-all and delete buttons all route to onClick.
        for (int id : new int[]{R.id.voide_ll, R.id.handout_ll, R.id.edit_tv, R.id.all_selecte_tv, R.id.delete_ll}) {
            findViewById(id).setOnClickListener(this);
        }
        // After a recreation the pager shows the fragments the manager restored under its
        // "android:switcher:<pager id>:<position>" tags, so those are used when present.
        videoFragment = (BeDownloadingVoideFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (videoFragment == null) {
            videoFragment = new BeDownloadingVoideFragment();
        }
        handoutFragment = (BeDownloadingPDFFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        if (handoutFragment == null) {
            handoutFragment = new BeDownloadingPDFFragment();
        }
        viewPager = findViewById(R.id.viewpager);
        // getItem only hands back the two held instances; the pager calls it only for a position
        // that has no fragment attached yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? videoFragment : handoutFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.setNoScroll(true);
    }

    /**
     * 切换 tab，退出编辑模式
     */
    private void showTab(int position) {
        // Leaving edit mode first clears the selection, which belongs to the old page.
        exitEditMode();
        viewPager.setCurrentItem(position);
        // The active tab gets the theme color on its label and underline; the other gets the plain
        // text color and a white underline.
        int theme = getResources().getColor(R.color.theme_bar_title);
        ((TextView) findViewById(R.id.voide_tv)).setTextColor(position == 0 ? theme : getResources().getColor(R.color.g333333));
        ((TextView) findViewById(R.id.handout_Tv)).setTextColor(position == 1 ? theme : getResources().getColor(R.color.g333333));
        findViewById(R.id.lineforbuypre1).setBackgroundColor(position == 0 ? theme : getResources().getColor(R.color.white));
        findViewById(R.id.lineforbuypre2).setBackgroundColor(position == 1 ? theme : getResources().getColor(R.color.white));
    }

    /**
     * 当前 tab 的下载列表
     */
    private List<DownloadInfo> currentInfos() {
        // Any position other than 1 counts as the video page.
        return viewPager.getCurrentItem() == 1 ? handoutFragment.downloadInfos : videoFragment.downloadInfos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voide_ll:
                showTab(0);
                break;
            case R.id.handout_ll:
                showTab(1);
                break;
            case R.id.edit_tv:
                // 当前 tab 有下载项时才进入编辑模式
                if (isEditMode) {
                    exitEditMode();
                } else if (currentInfos().size() > 0) {
                    isEditMode = true;
                    editText.setText("取消");
                    editLayout.setVisibility(View.VISIBLE);
                    refreshLists();
                }
                break;
            case R.id.all_selecte_tv:
                // Toggle: with 3 rows and 3 selected the selection is cleared, with 2 of 3 it
                // becomes all 3. On an empty page 0 equals 0, so the list is cleared and stays
                // empty.
                boolean allSelected = selectedInfos.size() == currentInfos().size();
                selectedInfos.clear();
                if (!allSelected) {
                    selectedInfos.addAll(currentInfos());
                }
                refreshLists();
                updateSelectionUi();
                break;
            case R.id.delete_ll:
                if (selectedInfos.size() > 0) {
                    // The delete runs only in the confirm button's callback.
                    showConfirmDialog(null, "确认删除所选内容么？", "确认", (tag, view) -> {
                        // The page is read again inside the callback, at the moment the user
                        // confirms.
                        if (viewPager.getCurrentItem() == 1) {
                            handoutFragment.deleteSelected();
                        } else {
                            videoFragment.deleteSelected();
                        }
                        // Both lists are redrawn after the delete and the select-all text and
                        // count are recomputed.
                        refreshLists();
                        updateSelectionUi();
                    }, "取消", null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        isEditMode = false;
        editText.setText("编辑");
        editLayout.setVisibility(View.GONE);
        // Clearing here keeps isSelected false for every row once edit mode ends.
        selectedInfos.clear();
        refreshLists();
        updateSelectionUi();
    }

    /**
     * 全选文字和选中数量
     */
    public void updateSelectionUi() {
        // The size > 0 test keeps an empty page showing "全选" rather than "取消全选".
        boolean allSelected = selectedInfos.size() > 0 && selectedInfos.size() == currentInfos().size();
        selectAllText.setText(allSelected ? "取消全选" : "全选");
        // The count appears in full-width brackets, e.g. "（2）", and is blank when nothing is
        // selected.
        selectedNumText.setText(selectedInfos.size() > 0 ? "（" + selectedInfos.size() + "）" : "");
    }

    public boolean isSelected(DownloadInfo info) {
        // Matching uses List.contains, so it follows DownloadInfo.equals.
        return selectedInfos.contains(info);
    }

    private void refreshLists() {
        // Both pages are redrawn, since the edit flag and selection live here and either page may
        // show them.
        videoFragment.refreshAdapter();
        handoutFragment.refreshAdapter();
    }
}
