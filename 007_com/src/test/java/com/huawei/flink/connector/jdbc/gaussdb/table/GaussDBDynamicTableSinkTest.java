/*
 * Runs the gaussdb sink from Flink SQL and then checks g_users over plain JDBC. Every Flink table
 * declared here maps onto that same physical table, which setUp recreates with the single row (1,
 * old, Bonn, 40). The cases cover insert-ignore with JSON spreading and deletes, failing batches,
 * the standard upsert path, and rejected configurations.
 */
package com.huawei.flink.connector.jdbc.gaussdb.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.ExceptionUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J1: the gaussdb sink from SQL, through the gaussdb stand-in of .ci/run (127.0.0.1:17201, PostgreSQL behind). */
class GaussDBDynamicTableSinkTest {
    private static final String URL = "jdbc:postgresql://127.0.0.1:17201/postgres";

    private StreamExecutionEnvironment env;
    private StreamTableEnvironment tEnv;

    @BeforeEach
    void setUp() throws SQLException {
        execute("DROP TABLE IF EXISTS g_users",
                "CREATE TABLE g_users (id INT PRIMARY KEY, name VARCHAR(20), city VARCHAR(20), age INT)",
                "INSERT INTO g_users VALUES (1, 'old', 'Bonn', 40)");
        env = StreamExecutionEnvironment.getExecutionEnvironment().setParallelism(1);
        tEnv = StreamTableEnvironment.create(env);
        // deletes of keys the job hasn't seen go to the sink as they are
        tEnv.getConfig().set("table.exec.sink.upsert-materialize", "NONE");
    }

    @Test
    void insertIgnoreKeepsExistingKeysSpreadsJsonAndDeletes() throws Exception {
        tEnv.executeSql(table("users", "ext STRING", ", 'write.mode'='insert_ignore', 'write.json-map-fields'='ext',"
                + " 'write.merge.filter-key'='id', 'write.escape-string-value'='true'"));
        // Key 1 already exists, so its row stays; key 2 is new and its JSON fills city and age,
        // CITY matching despite its case; key 3 with an empty ext gets null in both.
        tEnv.executeSql("INSERT INTO users VALUES (1, 'new', CAST(NULL AS STRING)),"
                + " (2, 'b\\c', '{\"CITY\":\"Xian\",\"age\":30}'), (3, 'c', '')").await();
        // The Java literal holds one backslash, so the stored name is b\c, arriving unchanged with
        // write.escape-string-value on.
        assertEquals(List.of("1 old Bonn 40", "2 b\\c Xian 30", "3 c null null"), rows());

        // The INSERT for key 1 is ignored because the key exists, while the DELETE removes key 2
        // by its key.
        tEnv.fromChangelogStream(env.fromElements(Row.ofKind(RowKind.INSERT, 1, "newer", null),
                        Row.ofKind(RowKind.DELETE, 2, "b\\c", null))
                .returns(Types.ROW_NAMED(new String[] {"id", "name", "ext"}, Types.INT, Types.STRING, Types.STRING)))
                .executeInsert("users").await();
        assertEquals(List.of("1 old Bonn 40", "3 c null null"), rows());
    }

    @Test
    void failingBatchFailsTheJobAfterItsRetries() throws Exception {
        // one retry: the connector re-prepares the executor, which must still hold the batch
        tEnv.executeSql(table("users", "ext STRING", ", 'write.mode'='insert_ignore', 'write.json-map-fields'='ext',"
                + " 'sink.max-retries'='1'"));
        // The over-long name breaks VARCHAR(20) on the server, so every attempt at the batch fails
        // and the job fails.
        assertFailsWith("INSERT INTO users VALUES (2, 'b', ''), (3, 'a name longer than twenty', '')",
                "value too long");
        // Malformed JSON in ext fails the job too, with the JSON parser's message.
        assertFailsWith("INSERT INTO users VALUES (2, 'b', ''), (3, 'c', '{no json')", "Unexpected character");
        // Neither failed batch left a row behind, not even the valid key 2.
        assertEquals(List.of("1 old Bonn 40"), rows());
    }

    @Test
    void withoutWriteModeRowsAreUpserted() throws Exception {
        tEnv.executeSql(table("users", "city STRING, age INT", ""));
        // The standard path updates key 1 in place and inserts key 2, since the declared key lets
        // it upsert.
        tEnv.executeSql("INSERT INTO users VALUES (1, 'new', 'Bonn', 41), (2, 'b', 'Xian', 30)").await();
        assertEquals(List.of("1 new Bonn 41", "2 b Xian 30"), rows());
    }

    @Test
    void rejectsUnknownWriteModeAndInsertIgnoreWithoutKey() {
        // The unknown mode passes CREATE and fails only at INSERT, with the message of
        // WriteMode.fromString.
        tEnv.executeSql(table("unknown_mode", "ext STRING", ", 'write.mode'='upsert'"));
        assertFailsWith("INSERT INTO unknown_mode VALUES (4, 'd', '')", "Unsupported write.mode 'upsert'");
        // Without the key clause, getChangelogMode rejects insert_ignore even for insert-only
        // input.
        tEnv.executeSql(table("no_key", "ext STRING", ", 'write.mode'='insert_ignore'")
                .replace(", PRIMARY KEY (id) NOT ENFORCED", ""));
        assertFailsWith("INSERT INTO no_key VALUES (4, 'd', '')", "please declare primary key");
    }

    private void assertFailsWith(String insert, String message) {
        // await surfaces job failures here as well as planning errors.
        Exception e = assertThrows(Exception.class, () -> tEnv.executeSql(insert).await());
        assertTrue(ExceptionUtils.findThrowableWithMessage(e, message).isPresent(), e::toString);
    }

    /**
     * Options must begin with a comma because they are appended after the password option.
     */
    private static String table(String name, String columns, String options) {
        return "CREATE TEMPORARY TABLE " + name + " (id INT, name STRING, " + columns
                + ", PRIMARY KEY (id) NOT ENFORCED) WITH ('connector'='gaussdb', 'url'='" + URL
                + "', 'table-name'='g_users', 'username'='postgres', 'password'='postgres'" + options + ")";
    }

    private static List<String> rows() throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(URL, "postgres", "postgres");
                ResultSet r = connection.createStatement().executeQuery("SELECT * FROM g_users ORDER BY id")) {
            while (r.next()) {
                // getObject prints a null age as null rather than 0.
                rows.add(r.getInt(1) + " " + r.getString(2) + " " + r.getString(3) + " " + r.getObject(4));
            }
        }
        return rows;
    }

    private static void execute(String... statements) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "postgres", "postgres");
                Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
