/*
 * Callback for an IM user-profile lookup that completes a pending Chatlog entry from a TIMMessage
 * and hands it to the ChatAdapter. It takes the nickname and icon from the activity or from the
 * profile, then fills in the content and timestamp. It posts the adapter update through the
 * activity's handler, so the list changes on that handler's thread.
 */
package com.prisavan.zhanshi.activity;

import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.bean.Chatlog;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import chat.ChatAdapter;

/**
 * 取到发送者资料后补全一条聊天记录并加到列表：别人的消息用其昵称（空时为“游客”），自己的用直播间昵称和账户头像。
 * 出错时不加，只刷新列表
 */
class SenderProfileCallback implements TIMValueCallBack<TIMUserProfile> {
    final LiveChatRoomSecondActivity activity;
    final ChatAdapter adapter;
    final TIMMessage msg;
    final Chatlog item;
    final boolean append;

    SenderProfileCallback(LiveChatRoomSecondActivity activity, ChatAdapter adapter, TIMMessage msg, Chatlog item, boolean append) {
        this.activity = activity;
        this.adapter = adapter;
        this.msg = msg;
        this.item = item;
        this.append = append;
    }

    @Override
    public void onSuccess(TIMUserProfile profile) {
        // The profile is not read for the user's own messages, so a null profile makes no
        // difference in this branch.
        if (msg.isSelf()) {
            item.setNickname(activity.nickName);
            item.setIcourl(App.loadAccount(activity.context).getIcon());
        } else {
            String nickName = profile == null ? null : profile.getNickName();
            item.setNickname(TextUtils.isEmpty(nickName) ? "游客" : nickName);
            item.setIcourl(profile == null ? null : profile.getFaceUrl());
        }
        item.setChatcontent(activity.describeMessage(msg));
        item.setTimestamp(msg.timestamp());
        activity.handler.post(() -> adapter.addMessage(item, append));
    }

    @Override
    public void onError(int code, String desc) {
        // On error the item is dropped and only a refresh is posted.
        activity.handler.post(adapter::notifyDataSetChanged);
    }
}
