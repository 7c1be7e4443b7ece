/*
 * Translates the app's render, mirror, stream-type, encoder and audio settings into TRTC SDK
 * constants and forwards them to the shared TRTCCloud taken in the constructor. The expected order
 * starts with setCallbackListener, which mutes all remote audio and video before listening.
 * enterRoom then joins the live scene as audience with default encoder params, and callers move to
 * anchor through switchRole(true). Canvases given to the preview and remote views must hold a
 * TXCloudVideoView. The SDK version, read once, gates audio quality and the 1080p encoder preset.
 */
package brtc.render;

import android.content.Context;

import brtc.api.LogLevel;
import brtc.api.RenderCanvas;
import brtc.api.RenderMode;
import brtc.api.StreamType;
import brtc.api.VideoMirrorMode;
import config.AudioConfig;
import config.VideoEncConfig;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

class TrtcEngine {
    private TRTCCloud trtcCloud;
    private TXCloudVideoView localView;
    private boolean frontCamera = true;
    private final String sdkVersion = TRTCCloud.getSDKVersion();

    TrtcEngine(Context context) {
        // A shared instance, so destroy() affects every holder of it.
        trtcCloud = TRTCCloud.sharedInstance(context);
    }

    /**
     * Fill maps to full-fill; Fit and any other value map to adjust-resolution. A null mode throws
     * from the switch.
     */
    private static int toRenderMode(RenderMode renderMode) {
        switch (renderMode) {
            case BRTCVideoRenderModeFill:
                return TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN;
            case BRTCVideoRenderModeFit:
            default:
                return TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
        }
    }

    void setAllRemoteAudioMuted(boolean mute) {
        trtcCloud.muteAllRemoteAudio(mute);
    }

    void exitRoom() {
        trtcCloud.exitRoom();
    }

    void setLocalAudioMuted(boolean mute) {
        trtcCloud.muteLocalAudio(mute);
    }

    void setLocalVideoMuted(boolean mute) {
        trtcCloud.muteLocalVideo(mute);
    }

    void switchRole(boolean isAnchor) {
        trtcCloud.switchRole( isAnchor?TRTCCloudDef.TRTCRoleAnchor:TRTCCloudDef.TRTCRoleAudience );
    }

    void setCallbackListener(TRTCCloudListener listener) {
        // Remote audio and video start muted before the listener attaches, so no remote media
        // plays until the caller unmutes it.
        trtcCloud.muteAllRemoteAudio( true );
        trtcCloud.muteAllRemoteVideoStreams( true );
        trtcCloud.setListener( listener );
    }

    void setRemoteVideoMuted(String userId, boolean isMuted) {
        trtcCloud.muteRemoteVideoStream( userId, isMuted );
    }

    void setAllRemoteVideoMuted(boolean isMuted) {
        trtcCloud.muteAllRemoteVideoStreams( isMuted );
    }

    void stopLocalPreview() {
        trtcCloud.stopLocalPreview();
    }

    void switchCamera() {
        // The flag starts true and is flipped on every switch, alongside the SDK's camera change.
        frontCamera = !frontCamera;
        trtcCloud.switchCamera();
    }

    public void setEncoderMirror(VideoMirrorMode videoMirrorMode) {
        // Gravity-sensor handling is turned off so device orientation does not alter the fixed
        // rotation chosen below.
        trtcCloud.setGSensorMode( TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE );
        // Rotation value 2 turns the encoded picture by 180 degrees.
        int encoderRotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        boolean encoderMirror = false;
        // Horizontal is a mirror with no rotation. Vertical is a mirror plus 180 degrees, since a
        // horizontal flip followed by a half turn equals a vertical flip. Both axes is a plain
        // 180-degree turn, and any other mode gets neither.
        if (videoMirrorMode==VideoMirrorMode.BRTCVideoMirrorHorizontal) {
            encoderRotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
            encoderMirror = true;
        } else if (videoMirrorMode==VideoMirrorMode.BRTCVideoMirrorVertical) {
            encoderRotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            encoderMirror = true;
        } else if (videoMirrorMode == VideoMirrorMode.BRTCVideoMirrorHorizontalVertical) {
            encoderRotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
            encoderMirror = false;
        }

        trtcCloud.setVideoEncoderMirror( encoderMirror );
        trtcCloud.setVideoEncoderRotation( encoderRotation );
    }

    void destroy() {
        // Static teardown of the shared instance; the trtcCloud field is not cleared.
        TRTCCloud.destroySharedInstance();
    }

    void enterRoom(TRTCCloudDef.TRTCParams params) {
        trtcCloud.enterRoom( params, TRTCCloudDef.TRTC_APP_SCENE_LIVE );
        // Entering as audience means nothing is published until switchRole(true).
        trtcCloud.switchRole( TRTCCloudDef.TRTCRoleAudience);
        // Starts from a default VideoEncConfig until setVideoEncoderConfig replaces it.
        trtcCloud.setVideoEncoderParam( toEncParam( new VideoEncConfig() ) );
    }

    void setLocalAudioEnabled(boolean enabled) {
        if(enabled){
            trtcCloud.startLocalAudio();
        }else{
            trtcCloud.stopLocalAudio();
        }
    }

    public TXBeautyManager getBeautyManager() {
        // Only null if the shared instance came back null in the constructor.
        if (trtcCloud!=null) {
            return trtcCloud.getBeautyManager();
        }
        return null;
    }

    private void applyAudioQuality(AudioConfig audioConfig) {
        // On SDKs below 7.3 the method exits before setting any quality; for example "7.2.5"
        // against "7.3" differs at the second part, 2 - 3, so it returns early.
        int sampleRate = audioConfig.sampleRate;
        // Audio quality can only be set on SDK 7.3 and later.
        if (compareVersion(sdkVersion, "7.3") < 0)
            return;

        int quality;
        // The thresholds are inclusive: 16 or less is speech, 17 to 48 is default, and above 48 is
        // music; 44, for example, gives default.
        if (sampleRate <= 16) {
            quality = TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH;
        } else if (sampleRate <= 48) {
            quality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
        } else {
            quality = TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;
        }
        trtcCloud.setAudioQuality(quality);
    }

    void setRemoteAudioMuted(String userId, boolean isMuted) {
        trtcCloud.muteRemoteAudio( userId, isMuted );
    }

    void setVideoEncoderConfig(VideoEncConfig videoEncConfig) {
        trtcCloud.setVideoEncoderParam( toEncParam(videoEncConfig) );
    }

    void setAudioConfig(AudioConfig audioConfig) {
        applyAudioQuality(audioConfig);
    }

    private TRTCCloudDef.TRTCVideoEncParam toEncParam(VideoEncConfig videoEncConfig) {
        // A null config yields null params, which enableSmallStream then passes to the SDK.
        if (videoEncConfig==null) return null;

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        VideoEncConfig.Resolution resolution = videoEncConfig.resolution;

        int width = resolution.width;
        int height = resolution.height;
        int bitrate = videoEncConfig.bitrate;
        // The preset is picked from the short edge and the aspect ratio by getVideoResolutionCode.
        encParam.videoResolution = getVideoResolutionCode(width, height);
        encParam.videoBitrate = bitrate;
        encParam.videoFps = videoEncConfig.fps;
        encParam.videoResolutionMode = getOrientationCode(videoEncConfig.orientation);
        return encParam;
    }

    void startLocalPreview(RenderCanvas localCanvas) {
        // The canvas view must be a TXCloudVideoView or the cast throws; true requests the front
        // camera.
        localView = (TXCloudVideoView)localCanvas.getView();
        trtcCloud.startLocalPreview( true, localView );
    }

    void startRemoteView(String userId, RenderCanvas remoteCanvas) {
        // Same cast requirement as the local preview.
        trtcCloud.startRemoteView( userId, (TXCloudVideoView)remoteCanvas.getView() );
    }

    void setLocalRenderMirror(VideoMirrorMode videoMirrorMode){
        if(trtcCloud != null){
            // Same mapping as the encoder mirror, applied to local rendering. The defaults are no
            // rotation and no mirror; vertical is a mirror plus 180 degrees, and both axes is 180
            // degrees without a mirror.
            TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
            renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
            renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
            if(videoMirrorMode == VideoMirrorMode.BRTCVideoMirrorHorizontal){
                renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
                renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
            }else if(videoMirrorMode == VideoMirrorMode.BRTCVideoMirrorVertical){
                renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE;
            }else if(videoMirrorMode == VideoMirrorMode.BRTCVideoMirrorHorizontalVertical){
                renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_180;
                renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE;
            }
            trtcCloud.setLocalRenderParams(renderParams);
        }
    }

    void setRemoteFillMode(String userId, RenderMode fillMode) {
        trtcCloud.setRemoteViewFillMode( userId, toRenderMode(fillMode) );
    }

    void enableSmallStream(boolean enabled, VideoEncConfig videoEncConfig) {
        trtcCloud.enableEncSmallVideoStream( enabled, toEncParam(videoEncConfig) );
    }

    void setRemoteStreamType(String userId, StreamType remoteStreamType) {
        // Only Big selects the big stream; Small, any other value, or null selects the small one.
        trtcCloud.setRemoteVideoStreamType( userId, remoteStreamType==StreamType.BRTCVideoStreamTypeBig?TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG:TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL );
    }

    public void setLogLevel(LogLevel level) {
        // The level's numeric value goes straight to the SDK's static log setting.
        TRTCCloud.setLogLevel(level.getValue());
    }

    // Picks the smallest TRTC resolution preset whose short edge covers the requested size,
    // choosing between square, 4:3 and 16:9 presets by the aspect ratio.
    private int getVideoResolutionCode(int width, int height) {
        int videoResolution;

        int shortEdge = Math.min(width, height);
        int longEdge  = Math.max(width, height);

        // Square sizes use the 1:1 presets: 200x200 gives 270_270, and anything above 270 stops at
        // 480_480. A 0x0 size also lands here and gives 120_120.
        if (shortEdge == longEdge) {
            if (shortEdge <= 120) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120;
            }
            else if (shortEdge <= 160) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160;
            }
            else if (shortEdge <= 270) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270;
            }
            else{
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480;
            }
            return videoResolution;
        }
        // Ratios under 1.4 take the 4:3 presets, since 4:3 is about 1.33 and 16:9 about 1.78; for
        // example 640x480 has ratio 1.33 and short edge 480, giving 640_480.
        if (longEdge * 1.0 / shortEdge < 1.4) {
            if (shortEdge <= 120) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120;
            }
            else if (shortEdge <= 180) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180;
            }
            else if (shortEdge <= 210) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_280_210;
            }
            else if (shortEdge <= 240) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240;
            }
            else if (shortEdge <= 300) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300;
            }
            else if (shortEdge <= 360) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360;
            }
            else if (shortEdge <= 480) {
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480;
            }
            else{
                videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720;
            }
            return videoResolution;
        }
        // Wider ratios take the 16:9 presets; for example 1280x720 has short edge 720, past 540,
        // so the SDK version decides. If exactly one edge is 0, the double division gives
        // infinity, so 160_90 is chosen.
        if (shortEdge <= 90) {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90;
        }
        else if (shortEdge <= 144) {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_256_144;
        }
        else if (shortEdge <= 180) {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
        }
        else if (shortEdge <= 270) {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270;
        }
        else if (shortEdge <= 360) {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        }
        else if (shortEdge <= 540) {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
        }else if (compareVersion(sdkVersion, "7.4") < 0) {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
        } else {
            videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080;
        }

        return videoResolution;
    }

    // Compares dotted versions part by part as numbers, so "10.1" is later than "7.3".
    private static int compareVersion(String version, String other) {
        // The dot is escaped because split takes a regex.
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "7.3" equals "7.3.0", and a non-numeric part makes
            // parseInt throw. Callers use only the sign of the result.
            int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private int getOrientationCode(VideoEncConfig.Orientation orientation) {
        if (orientation== VideoEncConfig.Orientation.ORIENTATION_MODE_PORTRAIT) {
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        }
        else if (orientation== VideoEncConfig.Orientation.ORIENTATION_MODE_LANDSACPE) {
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        }
        // Null or any other orientation falls back to portrait.
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
    }
}
