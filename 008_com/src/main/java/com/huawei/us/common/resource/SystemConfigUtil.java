package com.huawei.us.common.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the us-common tools: a JVM system property wins, then the classpath file {@link #CONFIG_FILE},
 * then the caller's default.
 */
public final class SystemConfigUtil {

    /**
     * Properties file read once from the classpath root.
     */
    public static final String CONFIG_FILE = "us-common.properties";

    private static final Properties PROPERTIES = load();

    private SystemConfigUtil() {
    }

    /**
     * getStringValueByName 读取配置
     *
     * @param name setting name
     * @param defaultValue value when neither a system property nor the file sets it
     * @return the setting
     */
    public static String getStringValueByName(String name, String defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            value = PROPERTIES.getProperty(name);
        }
        return value == null ? defaultValue : value;
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = SystemConfigUtil.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + CONFIG_FILE, e);
        }
        return properties;
    }
}
