/* Stand-in for the Tencent TRTC SDK's definitions: the constants and parameter classes the project uses. */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTCRoleAnchor = 20, TRTCRoleAudience = 21;
    public static final int TRTC_GSENSOR_MODE_DISABLE = 0;
    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1, TRTC_AUDIO_QUALITY_DEFAULT = 2, TRTC_AUDIO_QUALITY_MUSIC = 3;
    public static final int TRTC_VIDEO_ROTATION_0 = 0, TRTC_VIDEO_ROTATION_180 = 2;
    public static final int TRTC_VIDEO_MIRROR_TYPE_ENABLE = 1, TRTC_VIDEO_MIRROR_TYPE_DISABLE = 2;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0, TRTC_VIDEO_STREAM_TYPE_SMALL = 1;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0, TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;
    public static final int TRTC_VIDEO_RESOLUTION_120_120 = 1, TRTC_VIDEO_RESOLUTION_160_160 = 3,
            TRTC_VIDEO_RESOLUTION_270_270 = 5, TRTC_VIDEO_RESOLUTION_480_480 = 7;
    public static final int TRTC_VIDEO_RESOLUTION_160_120 = 50, TRTC_VIDEO_RESOLUTION_240_180 = 52,
            TRTC_VIDEO_RESOLUTION_280_210 = 54, TRTC_VIDEO_RESOLUTION_320_240 = 56, TRTC_VIDEO_RESOLUTION_400_300 = 58,
            TRTC_VIDEO_RESOLUTION_480_360 = 60, TRTC_VIDEO_RESOLUTION_640_480 = 62, TRTC_VIDEO_RESOLUTION_960_720 = 64;
    public static final int TRTC_VIDEO_RESOLUTION_160_90 = 100, TRTC_VIDEO_RESOLUTION_256_144 = 102,
            TRTC_VIDEO_RESOLUTION_320_180 = 104, TRTC_VIDEO_RESOLUTION_480_270 = 106, TRTC_VIDEO_RESOLUTION_640_360 = 108,
            TRTC_VIDEO_RESOLUTION_960_540 = 110, TRTC_VIDEO_RESOLUTION_1280_720 = 112, TRTC_VIDEO_RESOLUTION_1920_1080 = 114;

    /**
     * Only the four fields that enterRoom checks are here; the SDK's class also carries a numeric
     * room ID and a role, among others.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }

    public static class TRTCRenderParams {
        public int rotation;
        public int mirrorType;
    }
}
