/*
 * Holds the user id and stream id of one video feed, both fixed at construction.
 */
package model;

/**
 * 一路画面的标识：用户 id 与流 id。
 */
public class ConfigHolder {
    private final String userId;
    private final String streamId;

    public ConfigHolder(String userId, String streamId) {
        this.userId = userId;
        this.streamId = streamId;
    }
}
