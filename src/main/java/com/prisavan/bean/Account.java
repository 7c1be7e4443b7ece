/*
 * Holds the signed-in account's uid, session id, nickname and icon as plain fields.
 * ModifyNicknameActivity loads it through App, replaces the nickname and saves it back whole. Each
 * field stays null until set.
 */
package com.prisavan.bean;

/**
 * 当前登录账户
 */
public class Account {
    private String uid;
    private String sessionid;
    private String nickname;
    private String icon;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
