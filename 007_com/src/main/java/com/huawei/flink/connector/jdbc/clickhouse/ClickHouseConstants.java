/*
 * Holds the JDBC URL prefix that ClickHouse table URLs must start with.
 */
package com.huawei.flink.connector.jdbc.clickhouse;

public class ClickHouseConstants {
    public static final String URL_START = "jdbc:clickhouse:";
}
