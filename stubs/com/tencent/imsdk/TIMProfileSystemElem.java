/* Stand-in for the Tencent IM SDK (native, not served here): a profile change notice; the service sends none. */
package com.tencent.imsdk;

public class TIMProfileSystemElem extends TIMElem {
    private String fromUser;
    private int subType;

    TIMProfileSystemElem() {
        super(TIMElemType.ProfileTips);
    }

    public String getFromUser() {
        return fromUser;
    }

    public int getSubType() {
        return subType;
    }
}
