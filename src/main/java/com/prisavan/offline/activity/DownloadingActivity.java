/*
 * Hosts the downloading-list fragment and keeps its edit state. Tapping the edit label switches
 * edit mode on or off. Turning it on shows the edit bar and the selected count, and turning it off
 * clears the selection and hides the bar. The delete button asks the fragment to delete the
 * selection and then leaves edit mode. Every mode change ends with fragment.refresh(), so rows
 * redraw with the current state.
 */
package com.prisavan.offline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisavan.activities.BaseActivity;
import com.prisavan.offline.fragment.DownloadingVoideFragment;
import com.prisavan_junioraccountant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载：录播、直播与百家云的下载列表；编辑状态下按位置选择后删除
 */
public class DownloadingActivity extends BaseActivity implements View.OnClickListener {
    // 暂停提示只显示一次
    public static boolean showPauseTip = true;
    public boolean isEditMode = false;
    /**
     * Stores list positions, not item ids, so a position means nothing once the list changes.
     * exitEditMode clears this list after every delete for that reason.
     */
    public List<Integer> selectedPositions = new ArrayList<>();
    private DownloadingVoideFragment fragment;
    private TextView editText;
    private TextView countText;
    private View editBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        editText = findViewById(R.id.downloading_edit);
        countText = findViewById(R.id.downloading_selected_count);
        editBar = findViewById(R.id.downloading_edit_bar);
        editText.setOnClickListener(this);
        findViewById(R.id.downloading_delete).setOnClickListener(this);
        fragment = new DownloadingVoideFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.downloading_content, fragment).commit();
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    public void updateSelectedCount() {
        countText.setText("已选 " + selectedPositions.size() + " 项");
    }

    /**
     * The selection is cleared before refresh so that no row is still drawn as selected.
     */
    public void exitEditMode() {
        isEditMode = false;
        selectedPositions.clear();
        editText.setText("编辑");
        editBar.setVisibility(View.GONE);
        fragment.refresh();
    }

    @Override
    public void onClick(View v) {
        // Delete is checked first, so it acts even outside edit mode. The only other registered
        // view is the edit label, which toggles the mode.
        if (v.getId() == R.id.downloading_delete) {
            fragment.deleteSelected();
            exitEditMode();
        } else if (isEditMode) {
            exitEditMode();
        } else {
            isEditMode = true;
            editText.setText("取消");
            editBar.setVisibility(View.VISIBLE);
            // Shows the current size, which is 0 after an earlier exitEditMode cleared the list.
            updateSelectedCount();
            fragment.refresh();
        }
    }
}
