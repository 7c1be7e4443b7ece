/*
 * Vertical control strip for offline replay, inflated from zhanshi_offline_media_controller. It
 * exposes its seek bar, play button and time labels as public fields for the caller to drive. It
 * also holds a parent layout whose height it resizes when fullscreen changes.
 */
package com.prisavan.zhanshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.media.VODPlayer;
import com.prisavan_junioraccountant.R;

/**
 * 离线回放的控制条：标题、播放按钮、进度条、当前位置与总时长（毫秒）
 */
public class ZhanshiOfflineMediaController extends LinearLayout {
    public SeekBar seekBar;
    public ImageView playButton;
    public TextView durationText;
    public TextView positionText;
    /** 0 播放中，1 已暂停 */
    public int playState;
    public int totalDuration;
    public int currentPosition;
    private TextView titleText;
    private View parentLayout;

    public ZhanshiOfflineMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.zhanshi_offline_media_controller, this);
        seekBar = findViewById(R.id.seekbar);
        playButton = findViewById(R.id.play_button);
        durationText = findViewById(R.id.duration_text);
        positionText = findViewById(R.id.position_text);
        titleText = findViewById(R.id.title_text);
    }

    /**
     * Must be set before setFullscreen, which reads this view's layout params without a null
     * check.
     */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setPlayer(VODPlayer player) {
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 全屏时播放区域铺满屏幕，否则按 16:9 占屏幕宽度
     */
    public void setFullscreen(boolean fullscreen) {
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        // Example: on a screen 1080 px wide the inline height is 1080 * 9 / 16 = 607, because
        // integer division drops the .5.
        params.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        parentLayout.setLayoutParams(params);
    }
}
