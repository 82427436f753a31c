package org.apache.flink.connector.clickhouse.sink;

/**
 * Utility class for retrieving the connector version.
 */
public class ClickHouseSinkVersion {

    /**
     * Get the connector version.
     *
     * @return the version string of the ClickHouse sink connector
     */
    public static String getVersion() {
        // Hard-coded literal, not read from build metadata, so it changes only when edited here.
        return "0.2.0";
    }

}
