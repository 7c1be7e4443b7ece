/*
 * Turns a numeric log level into a LogLevel by matching the enum's own values, with out-of-range
 * numbers falling back to one of the two extreme levels.
 */
package brtc.util;

import brtc.api.LogLevel;

public class LogLevelConverter {

    /**
     * 按 LogLevel 的数值取等级；小于 0 输出全部，大于 6 不输出。
     */
    public static LogLevel convert(int level) {
        for (LogLevel logLevel : LogLevel.values()) {
            if (logLevel.getValue() == level) {
                return logLevel;
            }
        }
        // Any number that matches no level and is not negative, not only values above 6, gives
        // None.
        return level < 0 ? LogLevel.BRTCLogLevelVerbose : LogLevel.BRTCLogLevelNone;
    }
}
