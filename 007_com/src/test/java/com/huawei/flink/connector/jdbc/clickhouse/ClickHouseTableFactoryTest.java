/*
 * Drives clickhouse_old tables end to end against a running ClickHouse server. The table is
 * created over raw JDBC, then a Flink SQL INSERT writes one row with a UUID and two arrays, and a
 * SELECT reads it back. A second table with a PostgreSQL URL checks that the wrong URL is rejected
 * once a query runs.
 */
package com.huawei.flink.connector.jdbc.clickhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.util.CloseableIterator;
import org.apache.flink.util.ExceptionUtils;
import org.junit.jupiter.api.Test;

import ru.yandex.clickhouse.ClickHouseDriver;

/** J2: clickhouse_old tables from SQL, on the clickhouse-server of .ci/run (127.0.0.1:8123). */
class ClickHouseTableFactoryTest {
    // compress=0: the Debian 18.16 server fails on the driver's compressed responses
    private static final String URL = "jdbc:clickhouse://127.0.0.1:8123/default?compress=0";

    @Test
    void writesAndReadsRowsWithArrays() throws Exception {
        try (Connection connection = new ClickHouseDriver().connect(URL, new Properties());
                Statement statement = connection.createStatement()) {
            // Dropping first lets the test rerun against the same server; the Memory engine keeps
            // rows only in server memory.
            statement.execute("DROP TABLE IF EXISTS ck_items");
            statement.execute("CREATE TABLE ck_items (id Int32, name String, uid UUID, nums Array(Int32),"
                    + " tags Array(String)) ENGINE = Memory");
        }
        TableEnvironment tEnv = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        // The UUID column is declared as STRING on the Flink side, so its value travels as text
        // both ways.
        tEnv.executeSql("CREATE TABLE items (id INT, name STRING, uid STRING, nums ARRAY<INT>, tags ARRAY<STRING>)"
                + " WITH ('connector'='clickhouse_old', 'url'='" + URL + "', 'table-name'='ck_items')");
        // await blocks until the insert job ends, so the SELECT below sees the row.
        tEnv.executeSql("INSERT INTO items VALUES (1, 'a', '417ddc5d-e556-4d27-95dd-a34d84e46a50', ARRAY[1, 2],"
                + " ARRAY['x', 'y'])").await();
        List<String> rows = new ArrayList<>();
        try (CloseableIterator<Row> it = tEnv.executeSql("SELECT * FROM items").collect()) {
            it.forEachRemaining(row -> rows.add(row.toString()));
        }
        assertEquals(List.of("+I[1, a, 417ddc5d-e556-4d27-95dd-a34d84e46a50, [1, 2], [x, y]]"), rows);

        // Creating this table succeeds; the URL is only checked once a query over it is planned or
        // run.
        tEnv.executeSql("CREATE TABLE other (id INT) WITH ('connector'='clickhouse_old',"
                + " 'url'='jdbc:postgresql://127.0.0.1:17200/postgres', 'table-name'='t')");
        Exception e = assertThrows(Exception.class, () -> tEnv.executeSql("SELECT * FROM other").collect());
        // The message may sit deep in a chain of wrapped causes, so the whole chain is searched.
        assertTrue(ExceptionUtils.findThrowableWithMessage(e, "URL for ClickHouse must start with 'jdbc:clickhouse:'")
                .isPresent(), e::toString);
    }
}
