/*
 * Tests a feature index against a static bit mask; hiddenFlags = 1 hides feature 0.
 */
package com.prisavan.utils;

/**
 * 功能开关：hiddenFlags 的第 n 位为1时，第 n 个功能隐藏（0：分享）
 */
public class FeatureUtils {

    public static int hiddenFlags;

    public static boolean isHidden(int feature) {
        return (hiddenFlags & (1 << feature)) != 0;
    }
}
