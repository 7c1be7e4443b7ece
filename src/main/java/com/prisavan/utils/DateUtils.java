package com.prisavan.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数值换算与格式化
 */
public class DateUtils {

    /**
     * 精确除法，保留10位小数
     */
    public static BigDecimal divide(int dividend, int divisor) {
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), 10, RoundingMode.HALF_UP);
    }

    /**
     * 保留一位小数，末尾的0不显示（1.2345 → "1.2"，2.0 → "2"）
     */
    public static String format(double d) {
        DecimalFormat format = new DecimalFormat("0.#");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(d);
    }
}
