/*
 * Reads system properties with a default. getInt trims the value, and a value that isn't a number
 * throws NumberFormatException.
 */
package com.dornemex.bos.qing.dpp.utils;

/**
 * System properties with defaults.
 */
public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    public static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
