/*
 * Stand-in for the Tencent IM SDK (native, not served here): the client of the in-process chat
 * service (ImServer): login with a user sig the app's server issued, message listeners,
 * conversations. Results are delivered on the main looper.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    final Handler main = new Handler(Looper.getMainLooper());
    volatile String loginUser;
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Ignores the context and config and always returns true, and login works without it; the real
     * SDK sets itself up from the config and can return false.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    public void logout(TIMCallBack callBack) {
        String was = loginUser;
        loginUser = null;
        if (callBack != null) {
            main.post(() -> {
                if (was == null) {
                    callBack.onError(6014, "not logged in");
                } else {
                    callBack.onSuccess();
                }
            });
        }
    }

    /** 70003: the sig was not issued for this user */
    public void login(String identifier, String userSig, TIMCallBack callBack) {
        main.post(() -> {
            if (ImServer.checkSig(identifier, userSig)) {
                loginUser = identifier;
                callBack.onSuccess();
            } else {
                callBack.onError(70003, "userSig invalid");
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    void deliver(ImServer.Group group, TIMMessage msg) {
        if (loginUser != null && group.members.contains(loginUser)) {
            main.post(() -> {
                for (TIMMessageListener l : listeners) {
                    l.onNewMessages(Collections.singletonList(msg));
                }
            });
        }
    }
}
