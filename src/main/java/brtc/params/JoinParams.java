/*
 * Holds the values needed to enter a room, which the TRTC backend copies into the SDK's entry
 * parameters.
 */
package brtc.params;

/**
 * 进房参数
 */
public class JoinParams {
    public final int appId;
    public final String roomId;
    public final String userId;
    public final String userSig;

    public JoinParams(int appId, String roomId, String userId, String userSig) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.userSig = userSig;
    }
}
