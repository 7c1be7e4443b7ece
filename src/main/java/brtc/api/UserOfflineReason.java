/*
 * Reasons a user left the room. No values are assigned, so ordinal() follows declaration order,
 * and reordering the constants changes it.
 */
package brtc.api;

public enum UserOfflineReason {

    /**
     * 用户主动离开房间。
     */
    BRtcUserOfflineReasonQuit,
    /**
     * 用户掉线。
     */
    BRtcUserOfflineReasonDropped,
    /**
     * 用户被踢出。
     */
    BRtcUserOfflineReasonEvicted,
    /**
     * 用户重新加入房间。
     */
    BRtcUserOfflineReasonRejoined,
    /**
     * 用户身份标识过期。
     */
    BRtcUserOfflineReasonTokenExpire,
    /**
     * 房间关闭。
     */
    BRtcUserOfflineReasonRoomClose
}
