/*
 * System volume kind, automatic, call or media; the constructor discards its number.
 */
package brtc.api;

public enum  SystemVolumeType {
    BRTCSystemVolumeTypeAuto(0),
    /**
     * 通话音量
     */
    BRTCSystemVolumeTypeVOIP(1),
    /**
     * 媒体音量
     */
    BRTCSystemVolumeTypeMedia(2);

    SystemVolumeType(int value) {
    }
}
