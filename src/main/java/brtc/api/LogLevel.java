package brtc.api;

/**
 * 日志输出的等级
 */
public enum LogLevel {
    /**
     * Values rise with severity, and isEnabledFor depends on that ordering.
     */
    BRTCLogLevelVerbose(0), ///< 输出所有级别的log
    BRTCLogLevelDebug(1),   ///< 输出 DEBUG，INFO，WARNING，ERROR 和 FATAL 级别的log
    BRTCLogLevelInfo(2),    ///< 输出 INFO，WARNING，ERROR 和 FATAL 级别的log
    BRTCLogLevelWarn(3),    ///< 只输出 WARNING，ERROR 和 FATAL 级别的log
    BRTCLogLevelError(4),   ///< 只输出 ERROR 和 FATAL 级别的log
    BRTCLogLevelFatal(5),   ///< 只输出 FATAL 级别的log
    BRTCLogLevelNone(6);     ///< 不输出任何sdk log

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A level enables every level at or above it. Info (2) enables Warn (3) but not Debug (1), and
     * None (6) enables only None.
     */
    public boolean isEnabledFor(LogLevel other) {
        return value <= other.getValue();
    }
}
