/*
 * Receives an engine backend as a BackendListener and tells the TRTC-based and BoomCore-based
 * kinds apart by checking the backend's runtime class.
 */
package brtc.api;

import brtc.engine.EngineBackend;
import brtc.render.TrtcBackend;
import brtc.sdk.SdkBackends;

import org.brtc.sdk.adapter.boomcore.BoomCoreBackend;

public class BackendBinder implements BackendListener {

    public BackendBinder() {
        SdkBackends.BackendType backendType = SdkBackends.BackendType.BRTC;
    }

    @Override
    public void bindEngine(EngineBackend backend) {
        // The branches test the class, so a subclass of either backend matches; a backend of
        // neither kind, or null, fails both tests and nothing happens.
        if (backend instanceof TrtcBackend) {
            SdkBackends.BackendType backendType = SdkBackends.BackendType.TRTC;
        } else if (backend instanceof BoomCoreBackend) {
            SdkBackends.BackendType backendType = SdkBackends.BackendType.BRTC;
            BoomCoreBackend engine = (BoomCoreBackend) backend;
        }
    }
}
