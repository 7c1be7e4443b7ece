/* Stand-in for the Tencent IM SDK (native, not served here): a conversation with a group. */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Up to count messages before last (null: up to the newest), oldest first; members only.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        TIMManager manager = TIMManager.getInstance();
        manager.main.post(() -> {
            ImServer.Group group = ImServer.groups.get(peer);
            if (manager.loginUser == null) {
                callBack.onError(6014, "not logged in");
            } else if (group == null || !group.members.contains(manager.loginUser)) {
                callBack.onError(10007, "not a member of the group");
            } else {
                List<TIMMessage> list;
                synchronized (ImServer.class) {
                    int end = last == null ? group.history.size() : Math.max(0, group.history.indexOf(last));
                    list = new ArrayList<>(group.history.subList(Math.max(0, end - count), end));
                }
                callBack.onSuccess(list);
            }
        });
    }
}
