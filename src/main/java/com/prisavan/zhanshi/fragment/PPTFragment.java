/*
 * Same empty display area as VideoFragment. The constructor sets the background to white before
 * onCreateView reads it.
 */
package com.prisavan.zhanshi.fragment;

import android.graphics.Color;

import com.gensee.media.VODPlayer;
import com.gensee.player.Player;

/**
 * 直播间课件区域：白底的课件显示区（两个播放器之一可为 null）
 */
public class PPTFragment extends VideoFragment {

    public PPTFragment(VODPlayer vodPlayer, Player player) {
        super(vodPlayer, player);
        background = Color.WHITE;
    }
}
