/*
 * Display area whose onCreateView returns an empty FrameLayout filled with the background colour,
 * which is black unless a subclass changes it.
 */
package com.prisavan.zhanshi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gensee.media.VODPlayer;
import com.gensee.player.Player;
import com.prisavan.fragments.BaseFragmentNew;

/**
 * 直播间视频区域：黑底的视频显示区（两个播放器之一可为 null）
 */
public class VideoFragment extends BaseFragmentNew {
    /**
     * 显示区底色
     */
    int background = Color.BLACK;

    public VideoFragment(VODPlayer vodPlayer, Player player) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // background is read here, when the view is created, so subclasses must set it in their
        // constructor.
        View view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(background);
        return view;
    }
}
