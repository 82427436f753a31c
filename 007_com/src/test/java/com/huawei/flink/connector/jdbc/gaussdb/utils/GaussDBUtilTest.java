/*
 * Checks GaussDBUtil's string escaping and its SQL and COPY helpers against a live PostgreSQL
 * server.
 */
package com.huawei.flink.connector.jdbc.gaussdb.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.postgresql.core.BaseConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** J4: GaussDBUtil, on the PostgreSQL of .ci/run (127.0.0.1:17200). */
class GaussDBUtilTest {
    private static final Logger LOG = LoggerFactory.getLogger(GaussDBUtilTest.class);

    @Test
    void escapes() {
        // escapeJava doubles each backslash: a\b\\c, with one then two backslashes, becomes
        // a\\b\\\\c.
        assertEquals("a\\\\b\\\\\\\\c", GaussDBUtil.escapeJava("a\\b\\\\c"));
        // escapeQuote doubles each occurrence of the given quote character.
        assertEquals("say \"\"hi\"\"", GaussDBUtil.escapeQuote("say \"hi\"", '"'));
    }

    @Test
    void executesSqlAndCopiesRows() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:17200/postgres",
                "postgres", "postgres")) {
            // The helpers take the driver's BaseConnection, so the JDBC connection is unwrapped
            // first.
            BaseConnection base = connection.unwrap(BaseConnection.class);
            GaussDBUtil.executeSql(base, "DROP TABLE IF EXISTS g_copy", LOG);
            GaussDBUtil.executeSql(base, "CREATE TABLE g_copy (id INT, name TEXT)", LOG);
            // executeCopyIn reports the rows copied: two newline-ended, tab-separated lines give
            // 2.
            assertEquals(2, GaussDBUtil.executeCopyIn(base, "COPY g_copy FROM STDIN",
                    new StringBuilder("1\ta\n2\tb\n"), LOG));
            try (ResultSet r = connection.createStatement().executeQuery("SELECT string_agg(name, ',') FROM g_copy")) {
                r.next();
                assertEquals("a,b", r.getString(1));
            }
            // A failing statement surfaces as SQLException to the caller.
            assertThrows(SQLException.class, () -> GaussDBUtil.executeSql(base, "SELECT * FROM g_missing", LOG));
        }
    }
}
