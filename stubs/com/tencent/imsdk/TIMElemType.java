/* Stand-in for the Tencent IM SDK (native, not served here): message element kinds. */
package com.tencent.imsdk;

public enum TIMElemType {
    /**
     * The real SDK also has Image, Sound and Custom kinds.
     */
    Text, Face, GroupSystem, GroupTips, ProfileTips
}
