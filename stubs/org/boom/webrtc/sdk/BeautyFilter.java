/* Stand-in for the BoomCore (WebRTC) beauty filter: keeps the switch and levels set on it. */
package org.boom.webrtc.sdk;

public class BeautyFilter {
    public boolean beautyEnabled;
    public float beautyLevel, whitenessLevel;

    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(float level) {
        whitenessLevel = level;
    }
}
