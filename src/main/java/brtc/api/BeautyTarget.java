package brtc.api;

/**
 * 绑定到后端美颜能力的对象
 */
public interface BeautyTarget extends BackendListener {
}
