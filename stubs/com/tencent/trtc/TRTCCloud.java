/* Stand-in for the Tencent TRTC SDK (native only): a device/renderer stand-in that keeps every setting
 * made on it in public fields and answers the listener for entering and leaving a room on the main looper. */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each setting in public fields and drives no camera, encoder or network, unlike the TRTC
 * SDK; enterRoom joins no room and only checks its parameters before posting the result to the
 * listener on the main looper.
 */
public class TRTCCloud {
    private static TRTCCloud shared;
    public static int logLevel;
    /** The version this stand-in reports. */
    public static String sdkVersion = "7.4.0";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    public TRTCCloudListener listener;
    /** The room entered; null while outside a room. */
    public TRTCCloudDef.TRTCParams params;
    public int scene, role, gSensorMode, encoderRotation, audioQuality;
    public boolean localAudioMuted, localVideoMuted, allRemoteAudioMuted, allRemoteVideoMuted;
    public boolean localAudioStarted, encoderMirror, frontCamera = true, smallStreamEnabled;
    public TRTCCloudDef.TRTCVideoEncParam encParam, smallEncParam;
    public TRTCCloudDef.TRTCRenderParams localRenderParams;
    public TXCloudVideoView localView;
    public final Map<String, Boolean> remoteAudioMuted = new HashMap<>(), remoteVideoMuted = new HashMap<>();
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public final Map<String, Integer> remoteFillModes = new HashMap<>(), remoteStreamTypes = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) {
            shared = new TRTCCloud();
        }
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        if (shared != null) {
            shared.listener = null;
        }
        shared = null;
    }

    public static String getSDKVersion() {
        return sdkVersion;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams p, int appScene) {
        long start = SystemClock.elapsedRealtime();
        // No server is contacted, so success depends only on these four fields being set; if any
        // is missing, params stays null and the listener gets the failure code.
        boolean complete = p.sdkAppId != 0 && !TextUtils.isEmpty(p.userId) && !TextUtils.isEmpty(p.userSig)
                && !TextUtils.isEmpty(p.strRoomId);
        params = complete ? p : null;
        scene = appScene;
        // Elapsed milliseconds on success, a negative code for incomplete parameters.
        handler.post(() -> {
            if (listener != null) {
                listener.onEnterRoom(complete ? SystemClock.elapsedRealtime() - start : -3316);
            }
        });
    }

    public void exitRoom() {
        if (params == null) {
            return;
        }
        params = null;
        remoteViews.clear();
        handler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void switchRole(int role) {
        this.role = role;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        remoteAudioMuted.put(userId, mute);
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        remoteVideoMuted.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
    }

    public void startLocalAudio() {
        localAudioStarted = true;
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    /**
     * Only the camera choice and view are kept; no camera is opened, unlike the SDK.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteFillModes.put(userId, mode);
    }

    public void setRemoteVideoStreamType(String userId, int type) {
        remoteStreamTypes.put(userId, type);
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setVideoEncoderRotation(int rotation) {
        encoderRotation = rotation;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam param) {
        smallStreamEnabled = enable;
        smallEncParam = param;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        localRenderParams = params;
    }

    public void setAudioQuality(int quality) {
        audioQuality = quality;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }
}
