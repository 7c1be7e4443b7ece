package brtc.info;

/**
 * 统计信息（onStatistics 的参数）
 */
public class Statistics {
}
