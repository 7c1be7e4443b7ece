/* Stand-in for the Tencent IM SDK (native, not served here): conversation kinds. */
package com.tencent.imsdk;

public enum TIMConversationType {
    /**
     * Only Group exists here; the real SDK also has C2C and System conversations.
     */
    Group
}
