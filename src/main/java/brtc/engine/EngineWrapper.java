/*
 * Builds the TRTC backend, hands it to a BackendBinder and a BeautyController, and passes every
 * later call on to it unchanged. The wrapper keeps no state besides the backend.
 */
package brtc.engine;

import android.content.Context;

import brtc.api.BackendBinder;
import brtc.api.BeautyController;
import brtc.api.LogLevel;
import brtc.api.RenderCanvas;
import brtc.api.RenderMode;
import brtc.api.RoomEventListener;
import brtc.api.StreamType;
import brtc.api.VideoMirrorMode;
import brtc.params.JoinParams;
import brtc.render.TrtcBackend;
import config.AudioConfig;
import config.VideoEncConfig;

/**
 * 持有 TRTC 后端，创建时让 BackendBinder 与 BeautyController 绑定它，其余调用原样转给后端。
 */
public class EngineWrapper {
    /**
     * The TRTC backend is always built here, so every call on this wrapper reaches TRTC.
     */
    private final EngineBackend backend;

    public EngineWrapper(Context context) {
        backend = new TrtcBackend(context);
        // The binder and the controller are created, bound and not kept; what they hold on to is
        // up to them.
        new BackendBinder().bindEngine(backend);
        new BeautyController().bindEngine(backend);
    }

    /**
     * Destroys the underlying backend; the same backend object is still used by any later call.
     */
    public void destroy() {
        backend.destroy();
    }

    public void joinRoom(JoinParams joinParams) {
        backend.joinRoom(joinParams);
    }

    public void leaveRoom() {
        backend.leaveRoom();
    }

    /**
     * Until this is called, the backend reports room events to its own default handler.
     */
    public void setEventHandler(RoomEventListener eventHandler) {
        backend.setEventHandler(eventHandler);
    }

    public void switchCamera() {
        backend.switchCamera();
    }

    public void muteLocalAudio(boolean mute) {
        backend.muteLocalAudio(mute);
    }

    public void muteLocalVideo(boolean mute) {
        backend.muteLocalVideo(mute);
    }

    /**
     * For this and the other per-user calls, uid is the value from onUserJoined, not the SDK user
     * id string.
     */
    public void muteRemoteAudio(int uid, boolean mute) {
        backend.muteRemoteAudio(uid, mute);
    }

    public void muteRemoteVideo(int uid, boolean mute) {
        backend.muteRemoteVideo(uid, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        backend.muteAllRemoteAudio(mute);
    }

    public void muteAllRemoteVideo(boolean mute) {
        backend.muteAllRemoteVideo(mute);
    }

    public void enableLocalAudio(boolean enable) {
        backend.enableLocalAudio(enable);
    }

    public void startLocalPreview(RenderCanvas canvas) {
        backend.startLocalPreview(canvas);
    }

    public void stopLocalPreview() {
        backend.stopLocalPreview();
    }

    public void setLocalViewMirror(VideoMirrorMode mode) {
        backend.setLocalViewMirror(mode);
    }

    public void setVideoEncoderMirror(VideoMirrorMode mode) {
        backend.setVideoEncoderMirror(mode);
    }

    public void setVideoEncoderConfig(VideoEncConfig config) {
        backend.setVideoEncoderConfig(config);
    }

    public void setAudioEncoderConfig(AudioConfig config) {
        backend.setAudioEncoderConfig(config);
    }

    /**
     * Has no effect in the TRTC backend if uid does not belong to a remote user currently in the
     * room.
     */
    public void startRemoteView(int uid, RenderCanvas canvas) {
        backend.startRemoteView(uid, canvas);
    }

    public void setRemoteRenderMode(int uid, RenderMode mode) {
        backend.setRemoteRenderMode(uid, mode);
    }

    public void setRemoteVideoStreamType(int uid, StreamType streamType) {
        backend.setRemoteVideoStreamType(uid, streamType);
    }

    /**
     * Returns the backend's canvas, already attached to its own view.
     */
    public RenderCanvas createLocalCanvas(Context context) {
        return backend.createLocalCanvas(context);
    }

    public void setLogLevel(LogLevel level) {
        backend.setLogLevel(level);
    }

    /**
     * Forwarded as is; the TRTC backend discards it.
     */
    public void setExtraParameters(String parameters) {
        backend.setExtraParameters(parameters);
    }
}
