/*
 * Holds one chat message as plain fields that callers fill through setters. The icon URL and
 * timestamp can be set but have no getters here, so only the nickname, the content and the teach
 * flag are read back.
 */
package com.prisavan.bean;

/**
 * 聊天室的一条消息
 */
public class Chatlog {
    private String icourl;
    private String nickname;
    private String chatcontent;
    /**
     * 发送时间（秒）
     */
    private long timestamp;
    /**
     * 老师发的通知：只显示内容
     */
    private boolean teach;

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getChatcontent() {
        return chatcontent;
    }

    public void setChatcontent(String chatcontent) {
        this.chatcontent = chatcontent;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isTeach() {
        return teach;
    }

    public void setTeach(boolean teach) {
        this.teach = teach;
    }
}
