/*
 * Treats null, and any object whose toString() is empty, as empty.
 */
package com.prisavan.utils;

public class StringUtils {
    /**
     * null，或其文本为空
     */
    public static boolean isEmpty(Object o) {
        return o == null || o.toString().isEmpty();
    }
}
