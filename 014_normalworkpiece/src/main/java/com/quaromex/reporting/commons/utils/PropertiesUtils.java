package com.quaromex.reporting.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Reads settings files from the classpath.
 */
public final class PropertiesUtils {

    private PropertiesUtils() {
    }

    /**
     * Loads the classpath resource of that name. A missing or unreadable file fails at once, naming the file.
     */
    public static Properties readFile(String fileName) {
        try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                throw new IllegalStateException("Settings file not on the classpath: " + fileName);
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read settings file " + fileName, e);
        }
    }
}
