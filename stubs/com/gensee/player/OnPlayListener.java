/* Stand-in for the Gensee SDK (live-class service, not served here): what the live Player reports. */
package com.gensee.player;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

public interface OnPlayListener {
    void onJoin(int result);

    void onLeave(int reason);

    void onErr(int errCode);

    void onPublish(boolean publish);

    void onReconnecting();

    void onVideoBegin();

    void onVideoEnd();

    void onCaching(boolean caching);

    void onAudioLevel(int level);

    void onChat(List<ChatMsg> msgs);

    void onIdcList(List<PingEntity> list);

    void onDoubleTeacherStatusChange(int status);

    void onInvite(int type, boolean invite);

    void onHongbaoEnable(boolean enable);

    void onLottery(int cmd, String info);

    void onPublicMsg(BroadCastMsg msg);

    void onBroadCastMsg(List<BroadCastMsg> msgs);

    void onGetUserInfo(UserInfo[] users);

    void onUserJoin(UserInfo user);

    void onUserLeave(UserInfo user);

    void onUserUpdate(UserInfo user);

    void onLiveInfo(LiveInfo info);

    void onSubject(String subject);

    void onRosterTotal(int total);

    void onDocInfo(List<DocInfo> docs);

    void onDocSwitch(int type, String value);

    void onLayoutSet(int layout, int position);

    void onPageSize(int position, int width, int height);

    void onFileShare(int cmd, String name, String url);

    void onFileShareDl(int cmd, String name, String url);

    void onModuleFocus(int focus);

    void onRollcall(int timeout);

    void onLiveText(String lang, String text);

    void onMicNotify(int notify);

    void onCameraNotify(int notify);

    void onRewordEnable(boolean enable, boolean lottery);

    void onRedBagTip(RewardResult result);

    void onGotoPay(PayInfo info);

    void onScreenStatus(boolean status);

    void onVideoDataNotify();

    void onThirdVote(String url);

    void onVideoSize(int width, int height, boolean isAs);
}
