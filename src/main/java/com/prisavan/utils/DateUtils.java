/*
 * Static helpers for exact division, one-decimal display and date strings in the yyyy-MM-dd
 * HH:mm:ss pattern. Each call makes its own formatter, so no formatter state is shared between
 * threads.
 */
package com.prisavan.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数值换算与格式化
 */
public class DateUtils {

    /**
     * 精确除法，保留10位小数
     */
    public static BigDecimal divide(int dividend, int divisor) {
        // divide(1, 3) gives 0.3333333333; a zero divisor throws ArithmeticException.
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 10, RoundingMode.HALF_UP);
    }

    /**
     * 保留一位小数，末尾的0不显示（1.2345 → "1.2"，2.0 → "2"）
     */
    public static String format(double d) {
        DecimalFormat format = new DecimalFormat("0.#");
        // HALF_UP makes 0.25 show as "0.3" rather than the default half-even "0.2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(d);
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 从 from 到 to 的毫秒数（均为 yyyy-MM-dd HH:mm:ss）；无法解析时为 0
     */
    public static long getDistance(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Both strings are parsed in the default time zone. A negative result means to is
            // earlier than from.
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 倒计时秒数显示为 时:分:秒（90 → "00:01:30"）
     */
    public static String formatCountdown(long seconds) {
        // Hours do not wrap at 24: 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
