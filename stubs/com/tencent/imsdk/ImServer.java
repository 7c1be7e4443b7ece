/*
 * Stand-in for the Tencent IM SDK (native, not served here): the chat service behind the client
 * classes. It keeps the user sigs the app's server issued, profiles, and groups with their members
 * and message history (oldest first); a new group message goes to the logged-in member's listeners
 * on the main looper. The API stand-in calls issueSig and sendGroupText as the app's server does.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {
    static class Group {
        final Set<String> members = ConcurrentHashMap.newKeySet();
        final List<TIMMessage> history = new ArrayList<>();
    }

    private static final Map<String, String> sigs = new ConcurrentHashMap<>();
    private static final Map<String, TIMUserProfile> profiles = new ConcurrentHashMap<>();
    static final Map<String, Group> groups = new ConcurrentHashMap<>();

    public static void issueSig(String identifier, String sig) {
        sigs.put(identifier, sig);
    }

    static boolean checkSig(String identifier, String sig) {
        return sig != null && sig.equals(sigs.get(identifier));
    }

    static TIMUserProfile profile(String identifier) {
        return profiles.computeIfAbsent(identifier, TIMUserProfile::new);
    }

    /**
     * A text message from a user to a group, sent by the app's server.
     *
     * @return false when there is no such group
     */
    public static boolean sendGroupText(String groupId, String from, String text) {
        if (!groups.containsKey(groupId)) {
            return false;
        }
        post(groupId, new TIMMessage(groupId, from, new TIMTextElem(text)));
        return true;
    }

    static synchronized void post(String groupId, TIMMessage msg) {
        Group group = groups.get(groupId);
        group.history.add(msg);
        TIMManager.getInstance().deliver(group, msg);
    }
}
