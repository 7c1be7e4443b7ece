/*
 * Puts TRTC behind EngineBackend by forwarding calls to a TrtcEngine and turning TRTC callbacks
 * into RoomEventListener events. TRTC names users by string, while the listener and the per-user
 * calls use int uids, so remoteUsers maps each uid to a user id. It is filled on remote entry,
 * cleared on room exit, and searched in reverse by uidOf. joinRoom stores the RoomInfo that
 * onEnterRoom later reports, so joinRoom must come first. Per-user calls for an unknown uid do
 * nothing.
 */
package brtc.render;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import brtc.api.EmptyEventHandler;
import brtc.api.LogLevel;
import brtc.api.RenderCanvas;
import brtc.api.RenderMode;
import brtc.api.RoomEventListener;
import brtc.api.StreamType;
import brtc.api.UserOfflineReason;
import brtc.api.VideoMirrorMode;
import brtc.engine.EngineBackend;
import brtc.info.RoomInfo;
import brtc.params.JoinParams;
import config.AudioConfig;
import config.VideoEncConfig;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * TRTC 后端：调用交给 TrtcEngine，TRTC 回调转成 RoomEventListener 回调。
 * 远端用户进房时分到一个 int uid（从 1 递增），以 onUserJoined(userId, uid) 告知，离房时收回。
 */
public class TrtcBackend implements EngineBackend {
    private final TrtcEngine engine;
    /**
     * Starts with an empty handler so that callbacks arriving before setEventHandler have
     * somewhere to go.
     */
    private RoomEventListener eventHandler = new EmptyEventHandler();
    /**
     * Maps uid to TRTC user id for remote users currently in the room; a uid of 0 is never stored.
     */
    private final Map<Integer, String> remoteUsers = new HashMap<>();
    /**
     * Only ever increases, so a user who leaves and comes back gets a new uid: A gets 1, B gets 2,
     * and A re-entering gets 3.
     */
    private int nextUid = 1;
    /**
     * Set by joinRoom and read in onEnterRoom; it stays null if entry is reported without a prior
     * joinRoom.
     */
    private RoomInfo roomInfo;

    public TrtcBackend(Context context) {
        engine = new TrtcEngine(context);
        engine.setCallbackListener(new TRTCCloudListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                // Only the numeric code reaches the listener; the message and extra info are
                // dropped.
                eventHandler.onError(errCode);
            }

            @Override
            public void onEnterRoom(long result) {
                // result 不小于 0 是进房耗时（毫秒），小于 0 是错误码
                eventHandler.onJoinedRoom(result < 0 ? "enterRoom failed: " + result : null,
                        result < 0 ? 0 : (int) result, roomInfo);
            }

            @Override
            public void onExitRoom(int reason) {
                // Forgets every uid when leaving, so later per-user calls with old uids do
                // nothing; nextUid is not reset.
                remoteUsers.clear();
                // Exit reason 1 becomes evicted, 2 becomes room closed, and anything else becomes
                // quit.
                eventHandler.onLeaveRoom(reason == 1 ? UserOfflineReason.BRtcUserOfflineReasonEvicted
                        : reason == 2 ? UserOfflineReason.BRtcUserOfflineReasonRoomClose
                        : UserOfflineReason.BRtcUserOfflineReasonQuit);
            }

            @Override
            public void onRemoteUserEnterRoom(String userId) {
                int uid = uidOf(userId);
                // A user id that is already mapped keeps its uid, so repeated entry notices do not
                // create duplicates.
                if (uid == 0) {
                    uid = nextUid++;
                    remoteUsers.put(uid, userId);
                }
                eventHandler.onUserJoined(userId, uid);
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                // An unknown user resolves to 0, and removing key 0 changes nothing.
                remoteUsers.remove(uidOf(userId));
                // Leave reason 1 becomes dropped, 2 becomes evicted, and anything else becomes
                // quit.
                eventHandler.onUserLeave(userId, 0, reason == 1 ? UserOfflineReason.BRtcUserOfflineReasonDropped
                        : reason == 2 ? UserOfflineReason.BRtcUserOfflineReasonEvicted
                        : UserOfflineReason.BRtcUserOfflineReasonQuit);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                // Users not in the map are reported with uid 0.
                eventHandler.onUserVideoAvailable(uidOf(userId), available);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                eventHandler.onUserAudioAvailable(uidOf(userId), available);
            }
        });
    }

    /**
     * 0 表示不是房间里的远端用户
     */
    private int uidOf(String userId) {
        // A linear scan over users in the room, returning the first uid whose user id is equal.
        for (Map.Entry<Integer, String> entry : remoteUsers.entrySet()) {
            if (entry.getValue().equals(userId)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Not part of EngineBackend, so only callers holding a TrtcBackend reference can reach the
     * beauty manager.
     */
    public TXBeautyManager getBeautyManager() {
        return engine.getBeautyManager();
    }

    @Override
    public void destroy() {
        engine.destroy();
    }

    @Override
    public void joinRoom(JoinParams joinParams) {
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = joinParams.appId;
        params.strRoomId = joinParams.roomId;
        params.userId = joinParams.userId;
        params.userSig = joinParams.userSig;
        // Stored before enterRoom so that the entry callback can report which room and user it
        // belongs to.
        roomInfo = new RoomInfo(joinParams.roomId, joinParams.userId);
        engine.enterRoom(params);
    }

    @Override
    public void leaveRoom() {
        engine.exitRoom();
    }

    @Override
    public void setEventHandler(RoomEventListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void switchCamera() {
        engine.switchCamera();
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        engine.setLocalAudioMuted(mute);
    }

    @Override
    public void muteLocalVideo(boolean mute) {
        engine.setLocalVideoMuted(mute);
    }

    @Override
    public void muteRemoteAudio(int uid, boolean mute) {
        // A uid with no mapping, such as 0 or one from before an exit, is ignored.
        String userId = remoteUsers.get(uid);
        if (userId != null) {
            engine.setRemoteAudioMuted(userId, mute);
        }
    }

    @Override
    public void muteRemoteVideo(int uid, boolean mute) {
        String userId = remoteUsers.get(uid);
        if (userId != null) {
            engine.setRemoteVideoMuted(userId, mute);
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        // All-user calls need no uid lookup, so they also affect users the map does not know.
        engine.setAllRemoteAudioMuted(mute);
    }

    @Override
    public void muteAllRemoteVideo(boolean mute) {
        engine.setAllRemoteVideoMuted(mute);
    }

    @Override
    public void enableLocalAudio(boolean enable) {
        engine.setLocalAudioEnabled(enable);
    }

    @Override
    public void startLocalPreview(RenderCanvas canvas) {
        engine.startLocalPreview(canvas);
    }

    @Override
    public void stopLocalPreview() {
        engine.stopLocalPreview();
    }

    @Override
    public void setLocalViewMirror(VideoMirrorMode mode) {
        engine.setLocalRenderMirror(mode);
    }

    @Override
    public void setVideoEncoderMirror(VideoMirrorMode mode) {
        engine.setEncoderMirror(mode);
    }

    @Override
    public void setVideoEncoderConfig(VideoEncConfig config) {
        engine.setVideoEncoderConfig(config);
    }

    @Override
    public void setAudioEncoderConfig(AudioConfig config) {
        engine.setAudioConfig(config);
    }

    @Override
    public void startRemoteView(int uid, RenderCanvas canvas) {
        // The remote view starts only for a uid that is currently mapped; otherwise the canvas is
        // left unused.
        String userId = remoteUsers.get(uid);
        if (userId != null) {
            engine.startRemoteView(userId, canvas);
        }
    }

    @Override
    public void setRemoteRenderMode(int uid, RenderMode mode) {
        String userId = remoteUsers.get(uid);
        if (userId != null) {
            engine.setRemoteFillMode(userId, mode);
        }
    }

    @Override
    public void setRemoteVideoStreamType(int uid, StreamType streamType) {
        String userId = remoteUsers.get(uid);
        if (userId != null) {
            engine.setRemoteStreamType(userId, streamType);
        }
    }

    @Override
    public RenderCanvas createLocalCanvas(Context context) {
        BrtcTxCanvas canvas = new BrtcTxCanvas(context);
        // The canvas's surface renders inside the canvas's own view.
        canvas.attachContainer(canvas.getView());
        return canvas;
    }

    @Override
    public void setLogLevel(LogLevel level) {
        engine.setLogLevel(level);
    }

    /**
     * TrtcEngine 没有额外参数的入口，参数不作用于 TRTC。
     */
    @Override
    public void setExtraParameters(String parameters) {
    }
}
