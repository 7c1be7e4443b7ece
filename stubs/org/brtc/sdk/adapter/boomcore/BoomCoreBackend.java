/* Stand-in for the BoomCore RTC backend: the project only tells it apart by type and reads its beauty
 * filter, so the engine calls are left to a concrete BoomCore engine, which this project does not ship. */
package org.brtc.sdk.adapter.boomcore;

import brtc.engine.EngineBackend;

import org.boom.webrtc.sdk.BeautyFilter;

public abstract class BoomCoreBackend implements EngineBackend {
    private final BeautyFilter beautyFilter = new BeautyFilter();

    public BeautyFilter getBeautyFilter() {
        return beautyFilter;
    }
}
