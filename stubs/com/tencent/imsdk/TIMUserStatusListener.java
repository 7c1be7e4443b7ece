/* Stand-in for the Tencent IM SDK (native, not served here): login status listener. */
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
