/*
 * Tells whether a string is null, empty or only whitespace.
 */
package com.dornemex.bos.qing.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
