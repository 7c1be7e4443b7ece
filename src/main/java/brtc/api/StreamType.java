/*
 * Main or sub video stream, each carrying the int that getValue returns and BrtcRoot logs.
 */
package brtc.api;

public enum StreamType {
    BRTCVideoStreamTypeBig(0),       ///主视频
    BRTCVideoStreamTypeSub(1);       ///辅流（屏幕分享），通常在屏幕分享时使用

    private final int value;

    StreamType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
