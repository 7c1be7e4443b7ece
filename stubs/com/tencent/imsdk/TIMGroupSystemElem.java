/* Stand-in for the Tencent IM SDK (native, not served here): a group system notice; the service sends none. */
package com.tencent.imsdk;

public class TIMGroupSystemElem extends TIMElem {
    private String opUser;
    private TIMUserProfile opUserInfo;
    private TIMGroupSystemElemType subtype;

    /**
     * No field is ever set, so every getter gives null, unlike real notices.
     */
    TIMGroupSystemElem() {
        super(TIMElemType.GroupSystem);
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }
}
