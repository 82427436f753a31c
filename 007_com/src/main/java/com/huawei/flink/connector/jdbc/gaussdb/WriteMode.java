package com.huawei.flink.connector.jdbc.gaussdb;

import java.util.Arrays;

/**
 * Values of the table option {@code write.mode}. Without the option the sink writes through the standard JDBC path.
 */
public enum WriteMode {
    /**
     * Rows are copied into a temp table and inserted only where their key is absent; existing rows are never
     * updated, deleted rows are deleted by key.
     */
    INSERT_IGNORE;

    /**
     * Parses an option value, ignoring case.
     *
     * @param value option value
     * @return the write mode
     * @throws IllegalArgumentException for an unknown value
     */
    public static WriteMode fromString(String value) {
        for (WriteMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        throw new IllegalArgumentException(
                "Unsupported write.mode '" + value + "', allowed values: " + Arrays.toString(values()));
    }
}
