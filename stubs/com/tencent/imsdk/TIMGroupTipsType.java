/* Stand-in for the Tencent IM SDK (native, not served here): group tip kinds. */
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    /**
     * The real SDK also has SetAdmin and ModifyGroupInfo tips.
     */
    Join, Quit, Kick
}
