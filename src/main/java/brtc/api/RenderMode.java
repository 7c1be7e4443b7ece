/*
 * Video scaling modes: fit, with possible black bars, or fill, with cropping. Each carries the int
 * that getValue returns.
 */
package brtc.api;

public enum  RenderMode {

    /**
     * 图像适应屏幕，可能出现黑边。
     */
    BRTCVideoRenderModeFit(0),            ///< 图像适应屏幕显示

    /**
     * 图像铺满屏幕，超出显示视窗的视频部分将被裁剪，画面显示可能不完整。
     */
    BRTCVideoRenderModeFill(1);

    private final int value;

    RenderMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
