/*
 * Implements every RoomEventListener callback with an empty body. It can be registered as a
 * do-nothing handler, or extended so that a caller overrides only the callbacks it needs. Nothing
 * is stored and no event is forwarded anywhere.
 */
package brtc.api;

import java.util.ArrayList;

import brtc.info.RoomInfo;
import brtc.info.Statistics;
import brtc.info.VolumeInfo;

public class EmptyEventHandler implements RoomEventListener {

    /**
     * Error codes arrive here and are dropped; override this method to surface failures.
     */
    @Override
    public void onError(int error) {

    }

    @Override
    public void onJoinedRoom(String errMsg, int elapsed, RoomInfo roomInfo) {

    }

    @Override
    public void onLeaveRoom(UserOfflineReason reason) {

    }

    @Override
    public void onUserVideoAvailable(int uid, boolean available) {

    }

    @Override
    public void onUserAudioAvailable(int uid, boolean available) {

    }

    @Override
    public void onUserVoiceVolume(ArrayList<VolumeInfo> volumeInfos, int totalVolume) {

    }

    @Override
    public void onUserJoined(String userId, int uid) {

    }

    @Override
    public void onUserLeave(String userId, int elapsed, UserOfflineReason reason) {

    }

    @Override
    public void onScreenCaptureStarted() {

    }

    @Override
    public void onScreenCapturePaused() {

    }

    @Override
    public void onScreenCaptureResumed() {

    }

    @Override
    public void onScreenCaptureStopped(int reason) {

    }

    @Override
    public void onFirstRemoteAudioFrame(int uid) {

    }

    @Override
    public void onUserSubStreamAvailable(int uid, boolean available) {

    }

    @Override
    public void onFirstVideoFrameRendered(int uid, int width, int height) {

    }

    @Override
    public void onRecvSEIMsg(String reserve, byte[] data) {

    }

    @Override
    public void onConnectionChangedToState(int state) {

    }

    @Override
    public void onSendFirstLocalAudioFrame(int reason) {

    }

    @Override
    public void onSendFirstLocalVideoFrame(int pkgNum) {

    }

    @Override
    public void firstRemoteVideoFrameDecoded(int uid, int width, int height) {

    }

    @Override
    public void firstRemoteAudioFrameDecoded(int uid) {

    }

    /**
     * Statistics are discarded on each call; a subclass overrides this method to record them.
     */
    @Override
    public void onStatistics(Statistics statistics) {

    }

    @Override
    public void onRoomClosed(String roomId) {

    }

    /**
     * Eviction notices are ignored here, like every other event.
     */
    @Override
    public void onEvicted(String roomId, int reason) {

    }
}
