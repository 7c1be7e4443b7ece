/*
 * Audio output routes; the constructor discards each numeric value, leaving only name and ordinal.
 */
package brtc.api;

public enum  AudioMode {

    /**
     * 扬声器输出
     */
    BRTCAudioModeSpeakerphone(0),
    /**
     * 听筒输出
     */
    BRTCAudioModeEarpiece(1);

    AudioMode(int value) {
    }

}
