/* Stand-in for the Tencent IM SDK (native, not served here): a group member. */
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    final String user;

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }
}
