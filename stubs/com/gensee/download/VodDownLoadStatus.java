/* Stand-in for the Gensee SDK (live-class service, not served here): download states. */
package com.gensee.download;

public enum VodDownLoadStatus {
    WAIT(-2), BEGIN(-1), START(1), FINISH(2), STOP(3), FAILED(4);

    private final int status;

    VodDownLoadStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
