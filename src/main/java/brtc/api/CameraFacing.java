/*
 * Front or back camera. The constructor discards the number and keeps only the label, which
 * toString returns.
 */
package brtc.api;

/**
 * 摄像头位置
 */
public enum CameraFacing
{
    FRONT(0, "FRONT"),    ///< 前置摄像头
    BACK(1, "BACK");     ///< 后置摄像头

    private String label;

    CameraFacing(int value, String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
