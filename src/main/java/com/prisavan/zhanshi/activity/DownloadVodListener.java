/*
 * VOD-site listener that LiveChatRoomActivity attaches to a separate VodSite when a download is
 * requested. When the VOD id arrives and the activity already has a storage figure, it posts a
 * DownloadTask2 to show the download dialog; its other callbacks do nothing.
 */
package com.prisavan.zhanshi.activity;

import com.prisavan.view.ToastUtils;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.vod.VodSite;

import java.util.List;

class DownloadVodListener implements VodSite.OnVodListener {
    final LiveChatRoomActivity activity;
    final boolean downloadFlag;

    DownloadVodListener(LiveChatRoomActivity activity, boolean downloadFlag) {
        this.activity = activity;
        this.downloadFlag = downloadFlag;
    }

    @Override
    public void onVodObject(String vId) {
        // vodStorage is filled by the activity's own onVodDetail. While it is still below 1, the
        // user gets a toast asking them to try again later instead of a dialog.
        if (activity.vodStorage < 1) {
            ToastUtils.makeText(activity.context, "暂未获取到视频信息，请稍后", 1).show();
        } else {
            // The dialog is built from the activity handler's queue, not inside this callback.
            activity.handler.post(new DownloadTask2(this,vId));
        }
    }

    @Override
    public void onVodDetail(VodObject vodObject) {

    }

    @Override
    public void onVodErr(int i) {

    }

    @Override
    public void onChatHistory(String s, List<ChatMsg> list, int i, boolean b) {

    }

    @Override
    public void onQaHistory(String s, List<QAMsg> list, int i, boolean b) {

    }
}
