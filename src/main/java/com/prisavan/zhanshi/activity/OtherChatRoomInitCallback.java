/*
 * Handles the chat login result for LiveChatRoomOtherActivity. A failure retries loginIm and, once
 * retries run out, asks the user to leave only when liveStartDelay is not positive. A success
 * updates the profile and sends message 121 to the activity's handler.
 */
package com.prisavan.zhanshi.activity;

import com.prisavan.App;
import com.prisavan.utils.LogUtil2;
import com.tencent.imsdk.TIMCallBack;

class OtherChatRoomInitCallback implements TIMCallBack {
    final LiveChatRoomOtherActivity activity;

    OtherChatRoomInitCallback(LiveChatRoomOtherActivity liveChatRoomOtherActivity) {
        activity = liveChatRoomOtherActivity;
    }

    @Override
    public void onError(int code, String message) {
        activity.isWeChatInstalled();
        // Each failure while retryCount is below 4 raises it by one and logs in again; at 4 or
        // more no new login starts from here, and the failure is only logged unless the dialog is
        // shown.
        if (activity.retryCount < 4) {
            activity.retryCount = activity.retryCount + 1;
            activity.loginIm();
        } else if (activity.liveStartDelay <= 0) {
            activity.showConfirmDialog("聊天室初始化失败,请退出重新进入！", (dialog, which) -> activity.finish());
        }
        LogUtil2.debug(activity.tag + "  初始化群聊天室失败", code + " errocode  " + message + "  erromsg");

    }

    @Override
    public void onSuccess() {
        LogUtil2.debug(activity.tag, " 登录群聊天室成功");
        activity.updateImProfile(activity.nickName, App.loadAccount(activity.context).getIcon());
        activity.handler.sendEmptyMessage(121);
    }
}
