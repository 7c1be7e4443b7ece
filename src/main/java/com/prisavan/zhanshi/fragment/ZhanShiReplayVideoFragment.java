package com.prisavan.zhanshi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gensee.media.VODPlayer;
import com.prisavan.fragments.BaseFragmentNew;

/**
 * 回放视频区域：播放器的画面显示在此
 */
public class ZhanShiReplayVideoFragment extends BaseFragmentNew {
	private final VODPlayer player;

	public ZhanShiReplayVideoFragment(VODPlayer player) {
		this.player = player;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.BLACK);
		return view;
	}
}
