/*
 * Callback interface for room events. It covers joining and leaving, users joining, leaving or
 * toggling audio, video and sub-streams, and first frames sent, decoded or rendered. It also
 * covers volume, statistics, screen capture state, SEI messages, connection state, room closure
 * and eviction. EmptyEventHandler implements every method as a no-op.
 */
package brtc.api;

import java.util.ArrayList;

import brtc.info.RoomInfo;
import brtc.info.Statistics;
import brtc.info.VolumeInfo;

public interface RoomEventListener {

    void onError(final int error);

    void onJoinedRoom(final String errMsg, final int elapsed, final RoomInfo roomInfo);

    /**
     * Both the local leave and a user's departure report a UserOfflineReason.
     */
    void onLeaveRoom(final UserOfflineReason reason);

    void onUserVideoAvailable(final int uid, final boolean available);

    void onUserAudioAvailable(final int uid, final boolean available);

    void onUserVoiceVolume(ArrayList<VolumeInfo> volumeInfos, final int totalVolume);

    void onUserJoined(final String userId, final int uid);

    void onUserLeave(final String userId, final int elapsed, final UserOfflineReason reason);

    void onScreenCaptureStarted();

    void onScreenCapturePaused();

    void onScreenCaptureResumed();

    void onScreenCaptureStopped(final int reason);

    void onFirstRemoteAudioFrame(final int uid);

    void onUserSubStreamAvailable(final int uid, final boolean available);

    void onFirstVideoFrameRendered(final int uid, final int width, final int height);

    void onRecvSEIMsg(final String reserve, final byte[] data);

    void onConnectionChangedToState(final int state);

    void onSendFirstLocalAudioFrame(final int reason);

    void onSendFirstLocalVideoFrame(final int pkgNum);

    void firstRemoteVideoFrameDecoded(final int uid, final int width, final int height);

    void firstRemoteAudioFrameDecoded(final int uid);

    void onStatistics(final Statistics statistics);

    void onRoomClosed(final String roomId);

    void onEvicted(final String roomId, final int reason);

    /**
     * A nested interface in an interface is implicitly public and static, so it is implemented on
     * its own, apart from the room callbacks.
     */
    public interface VideoFrameCallback {

        void onStart();

        void onStop();

        /**
         * Takes a frame and a captured frame and returns an int result.
         */
        int compareFrames(VideoFrame frame, VideoFrame capturedFrame);
    }

}
