/*
 * Mirror modes numbered 0 to 3: none, horizontal, vertical and both. getValue returns the number.
 */
package brtc.api;

public enum  VideoMirrorMode {


    BRTCVideoMirrorNone(0),

    BRTCVideoMirrorHorizontal(1),

    BRTCVideoMirrorVertical(2),

    BRTCVideoMirrorHorizontalVertical(3);

    private final int value;

    VideoMirrorMode(int value){
        this.value = value;
    }
    public int getValue() {
        return value;
    }}
