/*
 * Keeps beauty settings and applies them to the beauty object of whichever engine backend is
 * bound: a TXBeautyManager for the TRTC backend or a BeautyFilter for the BoomCore one. bindEngine
 * fetches that object and then calls applyBeauty, so the settings take effect at bind time.
 */
package brtc.api;

import brtc.engine.EngineBackend;
import brtc.render.TrtcBackend;
import brtc.sdk.SdkBackends;

import com.tencent.liteav.beauty.TXBeautyManager;

import org.boom.webrtc.sdk.BeautyFilter;
import org.brtc.sdk.adapter.boomcore.BoomCoreBackend;

/**
 * 美化控制器，支持两套 SDK 的美化能力。
 */
public class BeautyController implements BeautyTarget {
    /**
     * Starts false, so until it changes both SDKs are told that beauty is off.
     */
    private boolean beautyEnabled;
    private float beautyLevel = 0.2f;
    private float whitenessLevel = 0.2f;
    private TXBeautyManager beautyManager;
    private BeautyFilter beautyFilter;

    public BeautyController() {
        SdkBackends.BackendType backendType = SdkBackends.BackendType.BRTC;
    }

    @Override
    public void bindEngine(EngineBackend backend) {
        if (backend instanceof TrtcBackend) {
            SdkBackends.BackendType backendType = SdkBackends.BackendType.TRTC;
            // Binding the other kind of backend later does not clear this field, so applyBeauty
            // then writes to both objects.
            beautyManager = ((TrtcBackend) backend).getBeautyManager();
        } else if (backend instanceof BoomCoreBackend) {
            SdkBackends.BackendType backendType = SdkBackends.BackendType.BRTC;
            beautyFilter = ((BoomCoreBackend) backend).getBeautyFilter();
        }
        applyBeauty();
    }

    private void applyBeauty() {
        if (beautyManager != null) {
            beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature);
            // Levels are 0-to-1 floats scaled to whole steps: 0.2 gives 2, and 0.25 truncates to
            // 2. The conditional widens the int back to float, so the call gets 2.0, or 0 when
            // disabled.
            beautyManager.setBeautyLevel(beautyEnabled ? (int) (beautyLevel * 10) : 0f);
            beautyManager.setWhitenessLevel(beautyEnabled ? (int) (whitenessLevel * 10) : 0f);
        }
        if (beautyFilter != null) {
            // BoomCore takes the flag and the raw float levels instead of zeroed values.
            beautyFilter.setBeautyEnabled(beautyEnabled);
            beautyFilter.setBeautyLevel(beautyLevel);
            beautyFilter.setWhitenessLevel(whitenessLevel);
        }
    }
}
