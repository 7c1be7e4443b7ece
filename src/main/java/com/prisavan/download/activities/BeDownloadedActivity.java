/*
 * Shows finished downloads on two pages, video at position 0 and handout (PDF) at position 1, in a
 * pager whose swiping is turned off, plus an edit mode for picking and deleting items. Tab taps,
 * the edit button, select-all and delete all arrive through onClick. Each fragment keeps its own
 * downloadInfos list, while the activity keeps the shared selectedInfos. Each selection change
 * refreshes the current fragment's list and then calls updateSelectionUi, which sets the
 * select-all label and the count. Deleting is handed to the current fragment's deleteSelected
 * after a confirm dialog.
 */
package com.prisavan.download.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.LocalCacheBean;
import com.prisavan.download.DownloadInfo;
import com.prisavan.download.fragments.BeDownloadedPDFFragment;
import com.prisavan.download.fragments.BeDownloadedVoideFragment;
import com.prisavan.view.NoScrollViewPager;
import com.prisavan.view.ConfirmDialog;
import com.prisavan_junioraccountant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Note: 已下载的
 */
public class BeDownloadedActivity extends BaseActivity  implements View.OnClickListener{
    private LinearLayout videoTabLayout; //讲义/视频切换tab
    private LinearLayout handoutTabLayout;
    private TextView videoTabText;
    private TextView handoutTabText;
    private View videoTabLine;
    private View handoutTabLine;

    /**
     * Read from the "localcourse" intent extra in onCreate; it is null when the extra is absent.
     */
    public LocalCacheBean localCourse;     // 离线缓存的课程
    private TextView editText;                //编辑和取消
    public LinearLayout editLayout;          //编辑/全选/删除
    private LinearLayout deleteLayout;    //删除
    private TextView selectedNumText;   //选中的数量
    private TextView selectAllText;     //全选
    /**
     * Set by updateSelectionUi: true means the next select-all tap selects everything, false means
     * it clears the selection.
     */
    private boolean selectAllOnTap = true;   //点击时是否全选
    /**
     * enterEditMode and exitEditMode keep this in step with the edit button text and the menu's
     * visibility.
     */
    public boolean isEditMode = false;//是否是编辑状态
    /**
     * Follows tab taps and page changes, while the refresh calls use viewPager.getCurrentItem();
     * inside onClick the two differ until setCurrentItem runs.
     */
    private boolean isHandoutTab = false; //是否是讲义tab页
    private NoScrollViewPager viewPager;
    /**
     * Holds the two fragments in pager order once initFragments has run; the adapter reads it
     * directly.
     */
    private List<Fragment> fragments = new ArrayList();
    private FragmentPagerAdapter adapter;
    private Fragment handoutFragment;
    private Fragment videoFragment;


    /**
     * Shared by both tabs; it is cleared on entering and on leaving edit mode, and a tab change
     * made in edit mode leaves that mode.
     */
    public ArrayList<DownloadInfo> selectedInfos = new ArrayList<>();//选中下载完成的实体列表


    /**
     * 全不选
     */
    private void clearSelection() {
        // Cleared before the refresh, so the refresh runs against the empty selection.
        selectedInfos.clear();
        // Page 1 is the PDF fragment and any other page is the video fragment, matching the order
        // initFragments adds them.
        if (viewPager.getCurrentItem() == 1){
            ((BeDownloadedPDFFragment)handoutFragment).refreshList();
        }else {
            ((BeDownloadedVoideFragment)videoFragment).refreshList();
        }
        updateSelectionUi();
    }

    /**
     * 全选
     */
    private void selectAll() {
        selectedInfos.clear();
        if (viewPager.getCurrentItem() == 1){
            // Copies the fragment's list as it is now; items the fragment adds later are not
            // selected.
            selectedInfos.addAll(((BeDownloadedPDFFragment)handoutFragment).downloadInfos);
            ((BeDownloadedPDFFragment)handoutFragment).refreshList();
        }else {
            selectedInfos.addAll(((BeDownloadedVoideFragment)videoFragment).downloadInfos);
            ((BeDownloadedVoideFragment)videoFragment).refreshList();
        }
        updateSelectionUi();
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        // Positions here, 0 for video and 1 for handout, must match the tag positions looked up in
        // initFragments.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Repeats the tab styling from onClick. When reached through onClick, exitEditMode
                // has already run, so the edit branch is skipped there.
                switch (position){
                    case 0:
                        videoTabLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        videoTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        handoutTabText.setTextColor(getResources().getColor(R.color.g333333));
                        handoutTabLine.setBackgroundColor(getResources().getColor(R.color.white));
                        isHandoutTab = false;
                        if (isEditMode) {
                            exitEditMode(); //取消编辑
                            updateSelectionUi();
                        }
                        break;
                    case 1:
                        videoTabLine.setBackgroundColor(getResources().getColor(R.color.white));
                        handoutTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                        videoTabText.setTextColor(getResources().getColor(R.color.g333333));
                        handoutTabLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                        isHandoutTab = true;
                        if (isEditMode) {
                            exitEditMode(); //取消编辑
                            updateSelectionUi();
                        }
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Swiping is turned off here and again in enterEditMode, and nothing shown turns it back
        // on, so the tab taps are what change the page.
        viewPager.setNoScroll(true);
    }

    /**
     * Must run before initViewPager, whose page listener recolours these tab views.
     */
    private void initViews() {
        videoTabLayout = findViewById(R.id.voide_ll);
        handoutTabLayout = findViewById(R.id.handout_ll);
        videoTabLayout.setOnClickListener(this);
        handoutTabLayout.setOnClickListener(this);
        videoTabText = findViewById(R.id.voide_tv);
        handoutTabText = findViewById(R.id.handout_Tv);
        videoTabLine = findViewById(R.id.lineforbuypre1);
        handoutTabLine = findViewById(R.id.lineforbuypre2);
        editText = findViewById(R.id.edit_tv);   //编辑
        editText.setOnClickListener(this);
        editLayout = findViewById(R.id.edit_ll);     //编辑
        deleteLayout = findViewById(R.id.delete_ll);//编辑视图下的删除
        selectedNumText = findViewById(R.id.selected_num);   //选中数量
        selectAllText = findViewById(R.id.all_selecte_tv); //全选
        deleteLayout.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    private void initFragments() {
        // After a recreation the pager shows the fragments the manager restored under its
        // "android:switcher:<pager id>:<position>" tags, so those are used when present.
        videoFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (videoFragment == null) {
            videoFragment = new BeDownloadedVoideFragment();
        }
        fragments.add(videoFragment);
        handoutFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        if (handoutFragment == null) {
            handoutFragment = new BeDownloadedPDFFragment();
        }
        fragments.add(handoutFragment);
    }

    /**
     * 切换编辑模式与非编辑模式
     */
    private void toggleEditMode() {
        boolean canToggle;
        // Edit mode can be entered only when the current tab's fragment has at least one item; on
        // an empty video tab the tap has no effect. Leaving is always allowed.
        if (!isEditMode){  //进入编辑时，数据判断
            if (viewPager.getCurrentItem() == 1){ //讲义
                if (((BeDownloadedPDFFragment)handoutFragment).downloadInfos.size() > 0 ){
                    canToggle = true;
                }else {
                    canToggle = false;
                }
            }else {
                if (((BeDownloadedVoideFragment)videoFragment).downloadInfos.size() > 0 ){
                    canToggle = true;
                }else {
                    canToggle = false;
                }
            }
        }else {
            canToggle = true;
        }

        if (canToggle){
            if (!isEditMode) {
                enterEditMode();
            } else {
                exitEditMode();
            }
        }
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        isEditMode = true;
        viewPager.setNoScroll(true);
        // The edit button's text doubles as the mode label: 取消 while editing, 编辑 otherwise.
        editText.setText("取消");  //编辑状态
        editLayout.setVisibility(View.VISIBLE); //显示全选/删除菜单
        if (viewPager.getCurrentItem() == 1){
            ((BeDownloadedPDFFragment)handoutFragment).refreshList();
        }else {
            ((BeDownloadedVoideFragment)videoFragment).refreshList();
        }
        selectedInfos.clear();
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        isEditMode = false;
        editText.setText("编辑");  //非编辑状态
        editLayout.setVisibility(View.GONE);       //隐藏全选/删除菜单
        if (viewPager.getCurrentItem() == 1){
            ((BeDownloadedPDFFragment)handoutFragment).refreshList();
        }else {
            ((BeDownloadedVoideFragment)videoFragment).refreshList();
        }
        selectedInfos.clear();
    }

    /**
     * 点击编辑后的选中UI的状态变更
     */
    public void updateSelectionUi() {
        if (!isHandoutTab){
            // Everything counts as selected when the selection is not empty and its size equals
            // the tab's item count. Example: 3 items with 3 selected shows 取消全选 and makes the next
            // tap clear; 2 of 3 shows 全选. Only sizes are compared, not the items.
            if (selectedInfos.size() > 0
                    && ((BeDownloadedVoideFragment) videoFragment).downloadInfos.size() == selectedInfos.size()) {
                selectAllText.setText("取消全选"); //全部选中时
                selectAllOnTap = false;
            } else {
                selectAllText.setText("全选");
                selectAllOnTap = true;
            }
        }else {
            if (selectedInfos.size() > 0
                    && ((BeDownloadedPDFFragment) handoutFragment).downloadInfos.size() == selectedInfos.size()) {
                selectAllText.setText("取消全选"); //全部选中时
                selectAllOnTap = false;
            } else {
                selectAllText.setText("全选");
                selectAllOnTap = true;
            }
        }
        // The count appears in full-width brackets, as in （2）, and is blanked when nothing is
        // selected.
        if (selectedInfos.size() > 0){
            selectedNumText.setText("（"+selectedInfos.size()+"）");
        }else {
            selectedNumText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.handout_ll:
                videoTabLine.setBackgroundColor(getResources().getColor(R.color.white));
                handoutTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                videoTabText.setTextColor(getResources().getColor(R.color.g333333));
                handoutTabLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                isHandoutTab = true;
                // exitEditMode runs before setCurrentItem, so while in edit mode it refreshes the
                // page being left, found through getCurrentItem.
                if (isEditMode) {
                    exitEditMode(); //取消编辑
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.voide_ll:
                videoTabLine.setBackgroundColor(getResources().getColor(R.color.theme_bar_title));
                videoTabText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutTabText.setTextColor(getResources().getColor(R.color.g333333));
                handoutTabLine.setBackgroundColor(getResources().getColor(R.color.white));
                isHandoutTab = false;
                if (isEditMode) {
                    exitEditMode(); //取消编辑
                    updateSelectionUi();
                }
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.edit_tv:
                // With items selected, this button clears the selection instead of leaving edit
                // mode; a second tap, now with an empty selection, exits.
                if (selectedInfos.size() == 0) {   //没有选中项时，切换编辑状态
                    toggleEditMode();
                }else{
                    //清空选中项
                    clearSelection();
                }
                break;
            case R.id.all_selecte_tv:
                // The flag set by updateSelectionUi decides whether this tap selects all or
                // clears.
                if (selectAllOnTap) {
                    selectAll();
                }else{
                    clearSelection();
                }
                break;
            case R.id.delete_ll:
                if (selectedInfos.size() > 0) {
                    // The dialog opens only when something is selected; the confirm handler picks
                    // the fragment by isHandoutTab rather than by the pager's page.
                    showConfirmDialog(null, "确认删除所选内容么？", "确认", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int flag, View view) {
                            if(isHandoutTab){
                                ((BeDownloadedPDFFragment)handoutFragment).deleteSelected();
                            }else {
                                ((BeDownloadedVoideFragment)videoFragment).deleteSelected();
                            }
                            // After the fragment deletes, the selection is cleared and the list
                            // refreshed; edit mode itself stays on.
                            clearSelection();
                        }
                    },"取消",null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cache_in_layout);
        localCourse = (LocalCacheBean) getIntent().getSerializableExtra("localcourse");
        // The order matters: initFragments fills the list that initViewPager's adapter reads, and
        // initViewPager's listener uses views bound in initViews.
        initViews();
        initFragments();
        initViewPager();
    }

    /**
     * 当前的项是否被选择（下载列表下载完的自己数据）
     *
     * @param downloadInfo (下载列表下载完的自己数据)
     * @return true 代表已选中 false 代表没有选中
     */
    public boolean isSelected(DownloadInfo downloadInfo) {
        // A linear scan using DownloadInfo.equals, so an equal but distinct object also counts as
        // selected.
        for (int i = 0; i < selectedInfos.size(); i++) {
            if (selectedInfos.get(i).equals(downloadInfo)) {
                return true;
            }
        }
        return false;
    }
}
