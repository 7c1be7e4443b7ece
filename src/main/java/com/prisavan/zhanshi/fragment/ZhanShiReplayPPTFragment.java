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
 * 回放文档区域：播放器的课件页显示在此
 */
public class ZhanShiReplayPPTFragment extends BaseFragmentNew {
	private final VODPlayer player;

	public ZhanShiReplayPPTFragment(VODPlayer player) {
		this.player = player;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.WHITE);
		return view;
	}
}
