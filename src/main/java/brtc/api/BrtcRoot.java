/*
 * Process-wide facade over one EngineWrapper. getInstance builds the singleton lazily under a
 * lock, destroy tears down the engine and drops the singleton, and the next getInstance builds a
 * fresh one. Each room, media and render call logs its arguments and forwards them to the engine.
 * It does nothing, or returns null, when the engine is gone, which is the case for a reference
 * kept across destroy. The log-output settings go straight to LogUtil and work without an engine.
 */
package brtc.api;

import android.content.Context;
import android.util.Log;

import brtc.engine.EngineWrapper;
import config.AudioConfig;
import brtc.params.JoinParams;
import config.VideoEncConfig;
import brtc.util.LogLevelConverter;

import com.baijiayun.utils.LogUtil;

public class BrtcRoot {

    private static final String TAG = "BRTC-root";

    /**
     * Volatile, so the unlocked first check in getInstance reads a fully published instance.
     */
    private static volatile BrtcRoot instance = null;
    private EngineWrapper engine = null;
    private static final Object lock = new Object();

    /**
     * The context is used only when the instance is first created; later calls ignore it and
     * return the existing instance.
     */
    public static BrtcRoot getInstance(Context context) {

        // The outer check skips the lock once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from building two engines.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    BrtcRoot root = new BrtcRoot();
                    // The instance is published only once its engine is set, so a caller that
                    // skips the lock never sees it without one.
                    root.createEngine(context);
                    instance = root;
                }
            }
        }
        return instance;
    }

    private void createEngine(Context context) {
        // This guard keeps a second call from replacing a live engine.
        if (engine == null) {
            engine = new EngineWrapper(context);
        }
    }

    public static void destroy() {
        // Shares the lock with getInstance, so creation and teardown cannot interleave; a second
        // call finds instance null and does nothing.
        synchronized (lock) {
            if (instance != null) {
                if (instance.engine != null) {
                    // The engine is destroyed and cleared before the instance is dropped, so an
                    // old reference held elsewhere sees a null engine and its calls become no-ops.
                    instance.engine.destroy();
                    instance.engine = null;
                }
                instance = null;
            }
        }
    }

    public void joinRoom(JoinParams joinParams) {
        Log.v(TAG, "joinRoom");

        // Without an engine the join is silently ignored, and no event reaches any handler.
        if (engine != null) {
            engine.joinRoom(joinParams);
        }
    }

    public void muteLocalAudio(boolean mute) {
        Log.v(TAG, "muteLocalAudioStream:" + mute);
        if(engine == null){
            return;
        }
        engine.muteLocalAudio(mute);
    }

    public void setConsoleEnabled(boolean set){
        Log.v(TAG, "setConsoleEnabled:" + set);
        // Goes to LogUtil, not the engine, so it works before an instance is used and after
        // destroy.
        LogUtil.setOut2logcat(set);
    }

    public void leaveRoom() {
        Log.v(TAG, "leaveRoom");

        if (engine != null) {
            engine.leaveRoom();
        }
    }

    public void setEventHandler(RoomEventListener eventHandler) {
        Log.v(TAG, "setEventHandler");
        if(engine == null){
            return;
        }
        engine.setEventHandler(eventHandler);
    }

    public void switchCamera() {
        Log.v(TAG, "switchCamera");
        if(engine == null){
            return;
        }
        engine.switchCamera();
    }

    public void muteAllRemoteAudio(boolean mute) {
        Log.v(TAG, "muteAllRemoteAudioStreams:" + mute);
        if(engine == null){
            return;
        }
        engine.muteAllRemoteAudio(mute);
    }

    /**
     * The flag is passed through unchanged.
     */
    public void enableLocalAudio(boolean enable) {
        Log.v(TAG, "enableLocalAudio:" + enable);
        if(engine == null){
            return;
        }
        engine.enableLocalAudio(enable);
    }

    public void stopLocalPreview() {
        Log.v(TAG, "stopLocalPreview");
        if(engine == null){
            return;
        }
        engine.stopLocalPreview();
    }

    public void muteLocalVideo(boolean mute) {
        Log.v(TAG, "muteLocalVideoStream:" + mute);
        if(engine == null){
            return;
        }
        engine.muteLocalVideo(mute);
    }

    public void muteRemoteVideo(int uid, boolean mute) {
        Log.v(TAG, "muteRemoteVideoStream, uid:" + uid
                + ", mute:" + mute);
        if(engine == null){
            return;
        }
        engine.muteRemoteVideo(uid, mute);
    }

    public void muteRemoteAudio(int uid, boolean mute) {

        Log.v(TAG, "muteRemoteAudioStream(uid:" + uid + ", mute:" + mute + ")");
        if(engine == null){
            return;
        }
        engine.muteRemoteAudio(uid, mute);
    }

    public void muteAllRemoteVideo(boolean mute) {

        Log.v(TAG, "muteAllRemoteVideoStreams, mute:" + mute);
        if(engine == null){
            return;
        }
        engine.muteAllRemoteVideo(mute);
    }

    public void setLogDirPath(String path) {
        Log.v(TAG, "setLogDirPath:" + path);
        LogUtil.setLogDirPath(path);
    }

    public void setVideoEncoderConfig(VideoEncConfig config) {
        // The config is logged before the engine check, so a null config throws
        // NullPointerException even when there is no engine. The same holds for the audio config,
        // canvases, mirror and render modes, and stream types below.
        Log.v(TAG, "setVideoEncoderConfiguration:" + config.toString());
        if(engine == null){
            return;
        }
        engine.setVideoEncoderConfig(config);
    }

    public void setVideoEncoderMirror(VideoMirrorMode mode) {
        Log.v(TAG, "setVideoEncoderMirror, mode=" + mode);
        if(engine == null){
            return;
        }
        engine.setVideoEncoderMirror(mode);
    }

    public void setAudioEncoderConfig(AudioConfig config) {
        Log.v(TAG, "setAudioEncoderConfiguration:" + config.toString());
        if(engine == null){
            return;
        }
        engine.setAudioEncoderConfig(config);
    }

    public void startLocalPreview(RenderCanvas canvas) {
        Log.v(TAG, "startLocalPreview, canvas=" + canvas.toString());
        if(engine == null){
            return;
        }
        engine.startLocalPreview(canvas);
    }

    public void setLocalViewMirror(VideoMirrorMode mode) {
        // Logs the mode's numeric value, so a null mode fails here before any engine check.
        Log.v(TAG, "setLocalViewMirror, mode:" + mode.getValue());
        if(engine == null){
            return;
        }
        engine.setLocalViewMirror(mode);
    }

    public void startRemoteView(int uid, RenderCanvas canvas) {
        Log.v(TAG, "startRemoteView, uid=" + uid + ", canvas=" + canvas.toString());
        if(engine == null){
            return;
        }
        engine.startRemoteView(uid, canvas);
    }

    public void setRemoteRenderMode(int uid, RenderMode mode) {
        Log.v(TAG, "setRemoteRenderMode, uid:" + uid + ", mode:" + mode.getValue());
        if(engine == null){
            return;
        }
        engine.setRemoteRenderMode(uid, mode);
    }

    public void setRemoteVideoStreamType(int uid, StreamType streamType) {
        Log.v(TAG, "setRemoteVideoStreamType, uid:" + uid + ", type:" + streamType.getValue());
        if(engine == null){
            return;
        }
        engine.setRemoteVideoStreamType(uid, streamType);
    }

    /**
     * Returns null without an engine, so callers must check before using the canvas.
     */
    public RenderCanvas createLocalCanvas(Context context) {
        if(engine == null){
            return null;
        }
        return engine.createLocalCanvas(context);
    }

    public String getSdkVersion() {
        // Reports a fixed version string, but only while an engine exists; otherwise it returns
        // null.
        if(engine == null){
            return null;
        }
        return "0.3.7";
    }

    public void setLogLevel(int level) {
        Log.v(TAG, "setLogLevel:" + level);
        if(engine != null) {
            // The int level is converted by LogLevelConverter before it reaches the engine;
            // without an engine the level is dropped, not stored for later.
            engine.setLogLevel(LogLevelConverter.convert(level));
        }
    }

    public void setExtraParameters(String parameters){
        Log.v(TAG, "setExtraParameters:" + parameters);
        if(engine != null) {
            // The parameter string is forwarded unchanged, and any parsing happens in the engine.
            engine.setExtraParameters(parameters);
        }
    }

}
