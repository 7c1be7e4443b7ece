/*
 * Lists the SDK backends the engine can be built on.
 */
package brtc.sdk;

/**
 * 引擎可用的 SDK 后端
 */
public class SdkBackends {

    public enum BackendType {
        BRTC,
        TRTC
    }
}
