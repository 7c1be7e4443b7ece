/* Stand-in for the Gensee SDK (live-class service, not served here): one download of VodDownLoader. */
package com.gensee.download;

public class VodDownLoadEntity {
    private final String downLoadId;
    volatile int nStatus = VodDownLoadStatus.WAIT.getStatus();
    volatile int nPercent;

    VodDownLoadEntity(String downLoadId) {
        this.downLoadId = downLoadId;
    }

    public String getDownLoadId() {
        return downLoadId;
    }

    public int getnStatus() {
        return nStatus;
    }
}
