/*
 * Drives the BrtcRoot singleton against the shared TRTCCloud instance and checks both sides. One
 * side is the fields the wrapper writes on that instance; the other is the events it forwards to
 * the handler installed in setUp, kept as strings in events. Join and leave results are checked
 * only after idle() has run the main looper's queued work. tearDown destroys the root, so every
 * test starts with a fresh one. The version test swaps the static TRTCCloud.sdkVersion and
 * restores it.
 */
package brtc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prisavan.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import brtc.api.BrtcRoot;
import brtc.api.EmptyEventHandler;
import brtc.api.RenderCanvas;
import brtc.api.RenderMode;
import brtc.api.StreamType;
import brtc.api.UserOfflineReason;
import brtc.api.VideoFrame;
import brtc.api.VideoMirrorMode;
import brtc.info.RoomInfo;
import brtc.params.JoinParams;
import config.AudioConfig;
import config.VideoEncConfig;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

@RunWith(AppTestRunner.class)
public class BrtcRootTest {
    /**
     * Each handler callback is recorded as one string in call order, so a whole sequence can be
     * compared with one assertEquals.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private BrtcRoot root;
    private TRTCCloud cloud;

    @Before
    public void setUp() {
        root = BrtcRoot.getInstance(context);
        cloud = TRTCCloud.sharedInstance(context);
        // Installed before any test joins, so every join and peer callback is recorded from the
        // start; only the five callbacks overridden here add events.
        root.setEventHandler(new EmptyEventHandler() {
            @Override
            public void onJoinedRoom(String errMsg, int elapsed, RoomInfo roomInfo) {
                events.add("joined " + errMsg + " " + roomInfo.roomId + "/" + roomInfo.userId);
            }

            @Override
            public void onLeaveRoom(UserOfflineReason reason) {
                events.add("left " + reason);
            }

            @Override
            public void onUserJoined(String userId, int uid) {
                events.add(userId + "=" + uid);
            }

            @Override
            public void onUserLeave(String userId, int elapsed, UserOfflineReason reason) {
                events.add(userId + " gone " + reason);
            }

            @Override
            public void onUserVideoAvailable(int uid, boolean available) {
                events.add("video " + uid + " " + available);
            }
        });
    }

    @After
    public void tearDown() {
        // After destroy, the next setUp builds a new root and cloud, so mute flags, views and
        // encoder settings do not carry over between tests.
        BrtcRoot.destroy();
    }

    /**
     * Runs everything queued on the paused main looper; join and leave results only show up after
     * this.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins room 8001 and lets "alice" then "bob" enter; returns bob's uid. */
    private int joinWithPeers() {
        // Idling before the peers enter lets the join finish first, so "joined" is the first
        // event. Uids are given out by arrival order starting at 1: alice gets 1 and bob gets 2,
        // which is why 2 is returned.
        root.joinRoom(new JoinParams(1400, "8001", "me", "sig"));
        idle();
        cloud.listener.onRemoteUserEnterRoom("alice");
        cloud.listener.onRemoteUserEnterRoom("bob");
        return 2;
    }

    @Test
    public void joinAndLeaveReachTheListener() {
        int bob = joinWithPeers();
        assertEquals("8001", cloud.params.strRoomId);
        // A plain join enters as audience.
        assertEquals(TRTCCloudDef.TRTCRoleAudience, cloud.role);
        // 美颜在创建引擎时绑定到 TRTC，默认关闭
        assertEquals(TXBeautyManager.TXBeautyStyleNature, cloud.getBeautyManager().beautyStyle);
        assertEquals(0f, cloud.getBeautyManager().beautyLevel, 0f);
        cloud.listener.onUserVideoAvailable("bob", true);
        // Reason 1 from the cloud is reported as Dropped. When alice comes back she gets the new
        // uid 3 rather than her old 1, so uids are not reused.
        cloud.listener.onRemoteUserLeaveRoom("alice", 1);
        cloud.listener.onRemoteUserEnterRoom("alice");
        // leaveRoom makes the handler see Quit and clears the cloud params to null.
        root.leaveRoom();
        idle();
        assertEquals(List.of("joined null 8001/me", "alice=1", "bob=" + bob, "video 2 true",
                "alice gone BRtcUserOfflineReasonDropped", "alice=3", "left BRtcUserOfflineReasonQuit"), events);
        assertNull(cloud.params);

        events.clear();
        // An empty signature makes entering fail, yet onJoinedRoom still fires, with the error
        // text in errMsg and the room and user ids filled in.
        root.joinRoom(new JoinParams(1400, "8002", "me", ""));
        idle();
        assertEquals(List.of("joined enterRoom failed: -3316 8002/me"), events);
    }

    @Test
    public void mutesAndViewsByUid() {
        // 设置监听时远端音视频全部静音，直到调用方放开
        assertTrue(cloud.allRemoteAudioMuted && cloud.allRemoteVideoMuted);
        root.muteAllRemoteAudio(false);
        root.muteAllRemoteVideo(false);
        root.muteLocalAudio(true);
        root.muteLocalVideo(true);
        root.enableLocalAudio(true);
        assertFalse(cloud.allRemoteAudioMuted || cloud.allRemoteVideoMuted);
        assertTrue(cloud.localAudioMuted && cloud.localVideoMuted && cloud.localAudioStarted);

        int bob = joinWithPeers();
        root.muteRemoteAudio(bob, true);
        // Uid 1 maps back to alice, so this per-user mute is stored under her user id.
        root.muteRemoteVideo(1, true);
        // A canvas from createLocalCanvas also serves as a remote view.
        RenderCanvas remote = root.createLocalCanvas(context);
        root.startRemoteView(bob, remote);
        // Fill becomes RENDER_MODE_FULL_FILL_SCREEN and Sub becomes the small stream type, both
        // stored under bob's user id.
        root.setRemoteRenderMode(bob, RenderMode.BRTCVideoRenderModeFill);
        root.setRemoteVideoStreamType(bob, StreamType.BRTCVideoStreamTypeSub);
        // Uid 99 belongs to no one in the room, so this call adds no view; that is why only one
        // remote view is counted below.
        root.startRemoteView(99, root.createLocalCanvas(context));
        assertEquals(Boolean.TRUE, cloud.remoteAudioMuted.get("bob"));
        assertEquals(Boolean.TRUE, cloud.remoteVideoMuted.get("alice"));
        assertEquals(1, cloud.remoteViews.size());
        assertSame(remote.getView(), cloud.remoteViews.get("bob"));
        assertEquals(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN, (int) cloud.remoteFillModes.get("bob"));
        assertEquals(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, (int) cloud.remoteStreamTypes.get("bob"));

        RenderCanvas local = root.createLocalCanvas(context);
        root.startLocalPreview(local);
        assertSame(local.getView(), cloud.localView);
        // The camera starts at the front, so a single switch leaves frontCamera false.
        root.switchCamera();
        assertFalse(cloud.frontCamera);
        root.stopLocalPreview();
        assertNull(cloud.localView);
    }

    /**
     * Applies a config with the given size and orientation and a fixed 900 bitrate, then checks
     * the preset and mode the wrapper chose; the size string labels any failing case.
     */
    private void assertPreset(int width, int height, VideoEncConfig.Orientation orientation, int preset, int mode) {
        VideoEncConfig config = new VideoEncConfig();
        config.resolution = new VideoEncConfig.Resolution(width, height);
        config.orientation = orientation;
        config.bitrate = 900;
        root.setVideoEncoderConfig(config);
        assertEquals(width + "x" + height, preset, cloud.encParam.videoResolution);
        assertEquals(mode, cloud.encParam.videoResolutionMode);
        assertEquals(900, cloud.encParam.videoBitrate);
    }

    @Test
    public void encoderConfigsLandOnPresets() {
        // Joining applies the default encoder settings before any explicit config.
        root.joinRoom(new JoinParams(1400, "8001", "me", "sig"));
        // 进房时用默认配置：640x360 竖屏
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, cloud.encParam.videoResolution);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT, cloud.encParam.videoResolutionMode);
        VideoEncConfig.Orientation land = VideoEncConfig.Orientation.ORIENTATION_MODE_LANDSACPE;
        VideoEncConfig.Orientation port = VideoEncConfig.Orientation.ORIENTATION_MODE_PORTRAIT;
        // Sizes snap to presets. 200x200 rises to the 270x270 square and 1000x1000 falls to
        // 480x480. 300x400 with no orientation lands on 400x300 in portrait mode, just as 540x960
        // lands on 960x540.
        assertPreset(640, 480, land, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE);
        assertPreset(200, 200, port, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT);
        assertPreset(1000, 1000, port, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT);
        assertPreset(300, 400, null, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT);
        assertPreset(540, 960, port, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT);
        // 短边超过 540 时由 SDK 版本决定，替身报告 7.4.0
        assertPreset(1280, 720, land, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE);

        AudioConfig audio = new AudioConfig();
        // Each pair is a sample rate and its expected quality: 16 picks speech, 48 the default and
        // 96 music.
        int[][] qualities = {{16, TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH}, {48, TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT},
                {96, TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC}};
        for (int[] q : qualities) {
            audio.sampleRate = q[0];
            root.setAudioEncoderConfig(audio);
            assertEquals(q[1], cloud.audioQuality);
        }
    }

    @Test
    public void sdkVersionsCompareByNumber() {
        // The old root is destroyed first, so getInstance builds an engine that reads the changed
        // version. cloud is fetched again because destroy replaces the shared instance.
        BrtcRoot.destroy();
        // As text, "11.4.0" sorts before "7.4.0". This test still expects the same preset and
        // speech quality, which needs the version parts compared as numbers, with 11 above 7.
        TRTCCloud.sdkVersion = "11.4.0";
        try {
            root = BrtcRoot.getInstance(context);
            cloud = TRTCCloud.sharedInstance(context);
            assertPreset(1280, 720, VideoEncConfig.Orientation.ORIENTATION_MODE_LANDSACPE,
                    TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE);
            AudioConfig audio = new AudioConfig();
            audio.sampleRate = 16;
            root.setAudioEncoderConfig(audio);
            assertEquals(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH, cloud.audioQuality);
        } finally {
            // sdkVersion is static and outlives this test, so it is put back to the value the
            // other tests expect, even when an assertion fails.
            TRTCCloud.sdkVersion = "7.4.0";
        }
    }

    @Test
    public void byteFrameClonesWithoutTransform() throws Exception {
        // For a frame backed by a byte array, clone keeps equal bytes and leaves textureTransform
        // null.
        VideoFrame frame = new VideoFrame();
        frame.data = new byte[] {1, 2};
        VideoFrame copy = (VideoFrame) frame.clone();
        assertArrayEquals(frame.data, copy.data);
        assertNull(copy.textureTransform);
    }

    @Test
    public void mirrorModesAndLogLevel() {
        // {模式, 编码镜像, 编码旋转, 本地渲染镜像类型, 本地渲染旋转}
        Object[][] cases = {
                {VideoMirrorMode.BRTCVideoMirrorNone, false, 0, TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE, TRTCCloudDef.TRTC_VIDEO_ROTATION_0},
                {VideoMirrorMode.BRTCVideoMirrorHorizontal, true, 0, TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE, TRTCCloudDef.TRTC_VIDEO_ROTATION_0},
                {VideoMirrorMode.BRTCVideoMirrorVertical, true, 2, TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE, TRTCCloudDef.TRTC_VIDEO_ROTATION_180},
                {VideoMirrorMode.BRTCVideoMirrorHorizontalVertical, false, 2, TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE, TRTCCloudDef.TRTC_VIDEO_ROTATION_180}};
        // A vertical flip goes to the encoder as a mirror plus a half-turn. Horizontal and
        // vertical together cancel the mirror and leave only the half-turn, on the encoder and on
        // local render alike.
        for (Object[] c : cases) {
            root.setVideoEncoderMirror((VideoMirrorMode) c[0]);
            root.setLocalViewMirror((VideoMirrorMode) c[0]);
            assertEquals(c[0].toString(), List.of(c[1], c[2], c[3], c[4]), List.of(cloud.encoderMirror,
                    cloud.encoderRotation, cloud.localRenderParams.mirrorType, cloud.localRenderParams.rotation));
        }
        // After the mirror calls, the gravity-sensor mode is disabled.
        assertEquals(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE, cloud.gSensorMode);

        root.setLogLevel(3);
        // The level is passed unchanged to the static TRTCCloud.logLevel.
        assertEquals(3, TRTCCloud.logLevel);
    }

    @Test
    public void createdCanvasKeepsItsSurfaceInItsViewSizedToIt() {
        // The canvas view is a TXCloudVideoView holding exactly one SurfaceView, which fills it
        // after layout at 320x180. idle() runs the work the setters posted before measuring.
        RenderCanvas canvas = root.createLocalCanvas(context);
        TXCloudVideoView view = (TXCloudVideoView) canvas.getView();
        canvas.setZOrderMediaOverlay(true);
        canvas.setRenderMode(RenderMode.BRTCVideoRenderModeFill);
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 180);
        assertSame(view, view.surfaceView.getParent());
        assertEquals(1, view.getChildCount());
        assertEquals(320, view.surfaceView.getWidth());
        assertEquals(180, view.surfaceView.getHeight());
    }

    @Test
    public void callsAfterDestroyDoNothing() {
        // getSdkVersion reports the wrapper's own version, not TRTCCloud.sdkVersion.
        assertEquals("0.3.7", root.getSdkVersion());
        BrtcRoot.destroy();
        // The root handle kept from before destroy now ignores calls: nothing reaches the cloud,
        // getters return null and no events fire.
        root.muteLocalAudio(true);
        root.joinRoom(new JoinParams(1400, "8001", "me", "sig"));
        idle();
        assertFalse(cloud.localAudioMuted);
        assertNull(cloud.params);
        assertNull(root.createLocalCanvas(context));
        assertNull(root.getSdkVersion());
        assertTrue(events.isEmpty());

        // getInstance after destroy builds both a new root and a new shared cloud.
        BrtcRoot fresh = BrtcRoot.getInstance(context);
        assertNotSame(root, fresh);
        assertNotSame(cloud, TRTCCloud.sharedInstance(context));
        assertEquals("0.3.7", fresh.getSdkVersion());
    }
}
