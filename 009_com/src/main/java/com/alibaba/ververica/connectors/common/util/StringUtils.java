/*
 * Offers a null-safe check that a string is non-empty.
 */
package com.alibaba.ververica.connectors.common.util;

/** String helpers. */
public class StringUtils {

    public static boolean isNotEmpty(String value) {
        // Null and "" give false; whitespace such as " " gives true, since nothing is trimmed.
        return value != null && !value.isEmpty();
    }

    private StringUtils() {}
}
