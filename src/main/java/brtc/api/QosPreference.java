/*
 * Weak-network video preference, smoothness or clarity; the constructor discards the numeric
 * value.
 */
package brtc.api;

public enum  QosPreference {
    /**
     * 弱网下低延迟优先
     */
    BRTCVideoQosPreferenceSmooth(0),
    /**
     * 弱网下清晰优先
     */
    BRTCVideoQosPreferenceClear(1);

    QosPreference(int value) {
    }
}
