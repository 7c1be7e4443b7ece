package com.prisavan.zhanshi.fragment;

import android.graphics.Color;

import com.gensee.media.VODPlayer;
import com.gensee.player.Player;

/**
 * 直播间课件区域：替身播放器不出课件页，此处为白色占位（两个播放器之一可为 null）
 */
public class PPTFragment extends VideoFragment {

	public PPTFragment(VODPlayer vodPlayer, Player player) {
		super(vodPlayer, player);
		background = Color.WHITE;
	}
}
