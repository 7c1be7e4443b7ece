/* Stand-in for the Tencent IM SDK (native, not served here): a group message with one element. */
package com.tencent.imsdk;

public class TIMMessage {
    private final TIMConversation conversation;
    private final String sender;
    private final TIMElem elem;
    private final long timestamp = System.currentTimeMillis() / 1000;

    TIMMessage(String groupId, String sender, TIMElem elem) {
        conversation = new TIMConversation(TIMConversationType.Group, groupId);
        this.sender = sender;
        this.elem = elem;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    /** sent by the logged-in user */
    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public int getElementCount() {
        return 1;
    }

    /**
     * Ignores i and returns the one element; the real SDK returns the element at index i of
     * possibly several.
     */
    public TIMElem getElement(int i) {
        return elem;
    }

    /** seconds */
    public long timestamp() {
        return timestamp;
    }

    public void getSenderProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        TIMManager.getInstance().main.post(() -> callBack.onSuccess(ImServer.profile(sender)));
    }
}
