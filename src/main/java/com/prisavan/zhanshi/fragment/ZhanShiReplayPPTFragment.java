/*
 * Replay document area: a PPTFragment given only the VOD player, with the live player passed as
 * null.
 */
package com.prisavan.zhanshi.fragment;

import com.gensee.media.VODPlayer;

/**
 * 回放文档区域：同直播间课件区域
 */
public class ZhanShiReplayPPTFragment extends PPTFragment {

    public ZhanShiReplayPPTFragment(VODPlayer player) {
        super(player, null);
    }
}
