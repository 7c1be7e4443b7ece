/*
 * Download states with the int values stored in the video download table; fromStatus turns a
 * stored value back into a state.
 */
package com.prisavan.offline;

/**
 * 下载状态
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4), CANCEL(5);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * 状态值转为下载状态；展视的 -1（开始）为 STARTED，-2（等待）为 WAITING，其他未知值按已暂停
     */
    public static DownloadState fromStatus(int status) {
        if (status == -1) {
            return STARTED;
        }
        if (status == -2) {
            return WAITING;
        }
        // Example: 2 gives FINISHED, while 7 matches nothing and falls through to STOPPED.
        for (DownloadState state : values()) {
            if (state.value == status) {
                return state;
            }
        }
        return STOPPED;
    }
}
