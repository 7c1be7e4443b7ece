/*
 * Lets an object be handed the engine backend that was created.
 */
package brtc.api;

import brtc.engine.EngineBackend;

/**
 * 引擎创建后端时通知的对象
 */
public interface BackendListener {

    void bindEngine(EngineBackend backend);
}
