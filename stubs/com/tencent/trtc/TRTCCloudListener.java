/* Stand-in for the Tencent TRTC SDK's listener: the callbacks the project overrides, empty by default. */
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    /** result: elapsed milliseconds when entered, a negative error code otherwise. */
    public void onEnterRoom(long result) {}

    /** reason: 0 left by exitRoom, 1 kicked out, 2 room dismissed. */
    public void onExitRoom(int reason) {}

    public void onRemoteUserEnterRoom(String userId) {}

    /** reason: 0 left, 1 timed out, 2 kicked out. */
    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onUserVideoAvailable(String userId, boolean available) {}

    public void onUserAudioAvailable(String userId, boolean available) {}
}
