/*
 * Replay video area: a VideoFragment given only the VOD player, with the live player passed as
 * null.
 */
package com.prisavan.zhanshi.fragment;

import com.gensee.media.VODPlayer;

/**
 * 回放视频区域：同直播间视频区域
 */
public class ZhanShiReplayVideoFragment extends VideoFragment {

    public ZhanShiReplayVideoFragment(VODPlayer player) {
        super(player, null);
    }
}
