/* Stand-in for the Tencent TRTC beauty manager (a native filter): keeps the style and levels set on it. */
package com.tencent.liteav.beauty;

/**
 * Only stores the values; the SDK's manager applies them to captured video.
 */
public class TXBeautyManager {
    public static final int TXBeautyStyleNature = 1;

    public int beautyStyle;
    public float beautyLevel, whitenessLevel;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level) {
        whitenessLevel = level;
    }
}
