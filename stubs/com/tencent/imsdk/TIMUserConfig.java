/* Stand-in for the Tencent IM SDK (native, not served here): user configuration (nothing reports user status here). */
package com.tencent.imsdk;

public class TIMUserConfig {
    /**
     * The listener is dropped here, unlike the IM SDK, which registers it.
     */
    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        return this;
    }
}
