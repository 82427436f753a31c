package com.dornemex.bos.qing.util;

public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    /**
     * The system property, or null when unset.
     */
    public static String getString(String key) {
        return System.getProperty(key);
    }
}
