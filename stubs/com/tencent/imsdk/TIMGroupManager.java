/*
 * Stand-in for the Tencent IM SDK (native, not served here): joining, creating and quitting groups.
 * Joining and quitting post a tip to the group. Results come on the main looper.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManager {
    public static class CreateGroupParam {
        private String groupId;
        private List<TIMGroupMemberInfo> members = new ArrayList<>();

        /**
         * Ignores the group type and name, unlike the real SDK, which creates the group with them.
         */
        public CreateGroupParam(String type, String name) {
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMembers(List<TIMGroupMemberInfo> members) {
            this.members = members;
        }
    }

    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** 10010: no such group; 10013: already a member */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        TIMManager manager = TIMManager.getInstance();
        manager.main.post(() -> {
            String user = manager.loginUser;
            ImServer.Group group = ImServer.groups.get(groupId);
            if (user == null) {
                callBack.onError(6014, "not logged in");
            } else if (group == null) {
                callBack.onError(10010, "group not found");
            } else if (group.members.contains(user)) {
                callBack.onError(10013, "already a member of the group");
            } else {
                group.members.add(user);
                ImServer.post(groupId, new TIMMessage(groupId, user, new TIMGroupTipsElem(user, ImServer.profile(user), TIMGroupTipsType.Join)));
                callBack.onSuccess();
            }
        });
    }

    /** 10021: the group id is taken */
    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callBack) {
        TIMManager manager = TIMManager.getInstance();
        manager.main.post(() -> {
            if (manager.loginUser == null) {
                callBack.onError(6014, "not logged in");
                return;
            }
            ImServer.Group group = new ImServer.Group();
            if (ImServer.groups.putIfAbsent(param.groupId, group) != null) {
                callBack.onError(10021, "group id in use");
                return;
            }
            group.members.add(manager.loginUser);
            for (TIMGroupMemberInfo member : param.members) {
                group.members.add(member.user);
            }
            callBack.onSuccess(param.groupId);
        });
    }

    /** Quits for the user logged in at the call, even when a logout follows before the answer. */
    public void quitGroup(String groupId, TIMCallBack callBack) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.loginUser;
        manager.main.post(() -> {
            ImServer.Group group = ImServer.groups.get(groupId);
            if (user == null || group == null || !group.members.remove(user)) {
                callBack.onError(10007, "not a member of the group");
            } else {
                ImServer.post(groupId, new TIMMessage(groupId, user, new TIMGroupTipsElem(user, ImServer.profile(user), TIMGroupTipsType.Quit)));
                callBack.onSuccess();
            }
        });
    }
}
