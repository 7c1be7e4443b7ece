/*
 * Holds the room id and local user id that are passed to the listener when room entry completes.
 */
package brtc.info;

/**
 * 进房结果所属的房间与本地用户
 */
public class RoomInfo {
    public final String roomId;
    public final String userId;

    public RoomInfo(String roomId, String userId) {
        this.roomId = roomId;
        this.userId = userId;
    }
}
