/*
 * Defines the set of calls every SDK backend implements for room entry, local and remote audio and
 * video, preview, encoder settings and logging. Remote users are addressed by the int uid given in
 * onUserJoined, not by the SDK's own user id.
 */
package brtc.engine;

import android.content.Context;

import brtc.api.LogLevel;
import brtc.api.RenderCanvas;
import brtc.api.RenderMode;
import brtc.api.RoomEventListener;
import brtc.api.StreamType;
import brtc.api.VideoMirrorMode;
import brtc.params.JoinParams;
import config.AudioConfig;
import config.VideoEncConfig;

/**
 * 一套 SDK 的引擎实现；远端用户以 onUserJoined 告知的 int uid 区分。
 */
public interface EngineBackend {

    void destroy();

    void joinRoom(JoinParams joinParams);

    void leaveRoom();

    void setEventHandler(RoomEventListener eventHandler);

    void switchCamera();

    void muteLocalAudio(boolean mute);

    void muteLocalVideo(boolean mute);

    /**
     * The per-user calls take the uid given in onUserJoined. The TRTC backend ignores uids it does
     * not know.
     */
    void muteRemoteAudio(int uid, boolean mute);

    void muteRemoteVideo(int uid, boolean mute);

    void muteAllRemoteAudio(boolean mute);

    void muteAllRemoteVideo(boolean mute);

    void enableLocalAudio(boolean enable);

    void startLocalPreview(RenderCanvas canvas);

    void stopLocalPreview();

    void setLocalViewMirror(VideoMirrorMode mode);

    void setVideoEncoderMirror(VideoMirrorMode mode);

    void setVideoEncoderConfig(VideoEncConfig config);

    void setAudioEncoderConfig(AudioConfig config);

    void startRemoteView(int uid, RenderCanvas canvas);

    void setRemoteRenderMode(int uid, RenderMode mode);

    void setRemoteVideoStreamType(int uid, StreamType streamType);

    /**
     * Returns a canvas the backend can render the local preview into, ready to pass to
     * startLocalPreview.
     */
    RenderCanvas createLocalCanvas(Context context);

    void setLogLevel(LogLevel level);

    /**
     * A backend may ignore these parameters, and the TRTC backend does.
     */
    void setExtraParameters(String parameters);
}
