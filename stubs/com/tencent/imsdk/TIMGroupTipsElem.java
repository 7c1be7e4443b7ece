/* Stand-in for the Tencent IM SDK (native, not served here): a group tip: who joined, quit or was kicked. */
package com.tencent.imsdk;

public class TIMGroupTipsElem extends TIMElem {
    private final String opUser;
    private final TIMUserProfile opUserInfo;
    private final TIMGroupTipsType tipsType;

    TIMGroupTipsElem(String opUser, TIMUserProfile opUserInfo, TIMGroupTipsType tipsType) {
        super(TIMElemType.GroupTips);
        this.opUser = opUser;
        this.opUserInfo = opUserInfo;
        this.tipsType = tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUserInfo;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }
}
