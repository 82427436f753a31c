package org.apache.flink.util;

/**
 * Marker interface for migrating operation.
 */
public interface Migration {
}
