/* Stand-in for the Tencent IM SDK (native, not served here): SDK configuration. */
package com.tencent.imsdk;

/**
 * The app ID is ignored here, unlike the IM SDK, which keeps it.
 */
public class TIMSdkConfig {
    public TIMSdkConfig(int sdkAppId) {
    }
}
