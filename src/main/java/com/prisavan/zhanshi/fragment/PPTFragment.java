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
 * 直播间课件区域：回放或直播播放器的课件页显示在此（两个播放器之一可为 null）
 */
public class PPTFragment extends BaseFragmentNew {
	private final VODPlayer vodPlayer;
	private final Player player;

	public PPTFragment(VODPlayer vodPlayer, Player player) {
		this.vodPlayer = vodPlayer;
		this.player = player;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.WHITE);
		return view;
	}
}
