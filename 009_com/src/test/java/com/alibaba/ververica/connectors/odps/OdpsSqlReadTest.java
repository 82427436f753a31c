/*
 * Runs Flink SQL against the ODPS service started by OdpsServiceStandIn to check three read paths.
 * The first is batch scans through each reader choice and partition filter. The second is lookup
 * joins answered from a cache of the whole table. The third is an unbounded read that picks up
 * partitions created later. The service starts once per class and is seeded with a partitioned
 * "orders" table and an unpartitioned "users" table. Each test builds its own TableEnvironment and
 * DDL through with(), and it turns results into sorted strings so that assertions do not depend on
 * which split produced a row.
 */
package com.alibaba.ververica.connectors.odps;

import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.types.Row;
import org.apache.flink.util.CloseableIterator;
import org.apache.flink.util.CollectionUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import standin.odps.OdpsServiceStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1 (scan), J2 (lookup join), J3 (unbounded read): SQL on a table environment against the stand-in. */
class OdpsSqlReadTest {

    /**
     * Set in startService and read by with(), so with() and every helper that calls it work only
     * after startService has run.
     */
    private static OdpsServiceStandIn odps;

    @BeforeAll
    static void startService() throws Exception {
        odps = OdpsServiceStandIn.start();
        odps.createTable("p1", "orders", "id BIGINT, name STRING", "ds STRING");
        // orders gets two rows in ds=20240101 and one in ds=20240102, so max_pt() should keep only
        // the row with id 3.
        odps.addRows("p1", "orders", "ds=20240101", new Object[] {1L, "a"}, new Object[] {2L, "b"});
        odps.addRows("p1", "orders", "ds=20240102", new Object[] {3L, "c"});
        odps.createTable("p1", "users", "id BIGINT, name STRING", null);
        // id 2 appears twice ("bob", then "bea"), which lets the lookup test tell keyed caching
        // from unkeyed caching.
        odps.addRows("p1", "users", null, new Object[] {1L, "ann"}, new Object[] {2L, "bob"}, new Object[] {2L, "bea"});
    }

    @AfterAll
    static void stopService() {
        odps.close();
    }

    /**
     * extra is spliced in just before the closing parenthesis of the WITH list, so it must be
     * empty or begin with a comma, as in ", 'useNewApi'='true'".
     */
    static String with(String table, String extra) {
        return String.format("WITH ('connector'='odps', 'endPoint'='%s', 'tunnelEndPoint'='%s', 'project'='p1',"
                + " 'tableName'='%s', 'accessId'='ak', 'accessKey'='sk'%s)",
                odps.getEndpoint(), odps.getTunnelEndpoint(), table, extra);
    }

    /**
     * Each call creates a new batch environment, so the table name o can be declared again on
     * every call without clashing.
     */
    private static List<String> scan(String extra) {
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inBatchMode());
        env.executeSql("CREATE TABLE o (id BIGINT, name STRING, ds STRING) " + with("orders", extra));
        // Row.toString gives strings such as "+I[1, a, 20240101]"; sorting them makes the output
        // of parallel readers comparable to a fixed list.
        return CollectionUtil.iteratorToList(env.executeSql("SELECT * FROM o").collect()).stream()
                .map(Row::toString).sorted().collect(Collectors.toList());
    }

    @Test
    void scanReadsTheRowsOfTheChosenPartitionsOnEveryPath() {
        List<String> all = List.of("+I[1, a, 20240101]", "+I[2, b, 20240101]", "+I[3, c, 20240102]");
        // The same three rows must come back through the blinkEnvironmentType batch path, the new
        // API, and the new API with Arrow.
        assertEquals(all, scan(", 'blinkEnvironmentType'='batch'"));
        assertEquals(all, scan(", 'useNewApi'='true'"));
        assertEquals(all, scan(", 'useNewApi'='true', 'useArrow'='true'"));
        assertEquals(List.of("+I[3, c, 20240102]"), scan(", 'blinkEnvironmentType'='batch', 'partition'='max_pt()'"));
        // The pattern ds=*01 matches only 20240101, so only the first two sorted rows remain.
        assertEquals(all.subList(0, 2), scan(", 'useNewApi'='true', 'partition'='ds=*01'"));
    }

    @Test
    void scanRejectsConflictingOptionsAndColumnsTheTableLacks() {
        // partition and startPartition together are rejected, and startPartition alone is rejected
        // in a batch scan.
        assertThrows(Exception.class, () -> scan(", 'partition'='max_pt()', 'startPartition'='ds=1'"));
        assertThrows(Exception.class, () -> scan(", 'startPartition'='ds=1'"));
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inBatchMode());
        // price is not a column of orders; the error appears when the query runs, not when CREATE
        // TABLE is executed.
        env.executeSql("CREATE TABLE o (id BIGINT, price DOUBLE) " + with("orders", ""));
        Exception missing = assertThrows(Exception.class, () -> env.executeSql("SELECT * FROM o"));
        assertTrue(rootMessage(missing).contains("'price' is not in the ODPS table"));
        // id is BIGINT in the ODPS table, so declaring it INT must fail as a type the reader
        // cannot produce.
        env.executeSql("CREATE TABLE t (id INT) " + with("orders", ""));
        Exception wrongType = assertThrows(Exception.class, () -> env.executeSql("SELECT * FROM t"));
        assertTrue(rootMessage(wrongType).contains("can't be read as INT"));
    }

    private static List<String> lookup(String primaryKey, String extra) {
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        // primaryKey is spliced into the column list, so it is either empty or begins with a
        // comma.
        env.executeSql("CREATE TABLE users (id BIGINT, name STRING" + primaryKey + ") " + with("users", extra));
        // Probes ids 1, 2 and 3 at processing time; users has no id 3, so the inner join drops it.
        env.executeSql("CREATE TEMPORARY VIEW probe AS SELECT CAST(id AS BIGINT) AS id, PROCTIME() AS pt"
                + " FROM (VALUES (1), (2), (3)) AS v(id)");
        return CollectionUtil.iteratorToList(env.executeSql("SELECT p.id, u.name FROM probe AS p"
                        + " JOIN users FOR SYSTEM_TIME AS OF p.pt AS u ON p.id = u.id").collect())
                .stream().map(Row::toString).sorted().collect(Collectors.toList());
    }

    @Test
    void lookupJoinAnswersFromTheAllCache() {
        // with a primary key, one row per key (the last one read); without, all rows of the key
        assertEquals(List.of("+I[1, ann]", "+I[2, bea]"), lookup(", PRIMARY KEY (id) NOT ENFORCED", ""));
        // Without a key both rows of id 2 come back, and sorting puts "bea" before "bob".
        assertEquals(List.of("+I[1, ann]", "+I[2, bea]", "+I[2, bob]"), lookup("", ""));
    }

    @Test
    void lookupFailsWhenTheTableExceedsMaxRowCount() {
        // users holds three rows, so a limit of 2 has to fail when the cache loads.
        Exception tooBig = assertThrows(Exception.class, () -> lookup("", ", 'maxRowCount'='2'"));
        assertTrue(rootMessage(tooBig).contains("more rows than the limit 2"), rootMessage(tooBig));
    }

    @Test
    void unboundedReadPicksUpAPartitionAddedLater() throws Exception {
        // An interval of 1 second keeps the wait for the later partition short.
        readsFromStartPartitionAndAPartitionAddedLater(odps, "events", with("events",
                ", 'useNewApi'='true', 'startPartition'='ds=20240102', 'subscribeIntervalInSec'='1'"));
    }

    /** The table has partitions ds=20240101 and 02; ds=20240103 is added while the read runs from 02. */
    static void readsFromStartPartitionAndAPartitionAddedLater(OdpsServiceStandIn odps, String table, String with)
            throws Exception {
        // The helper creates the table itself, so every caller must pass a table name that does
        // not exist yet on the service.
        odps.createTable("p1", table, "id BIGINT", "ds STRING");
        odps.addRows("p1", table, "ds=20240101", new Object[] {1L});
        odps.addRows("p1", table, "ds=20240102", new Object[] {2L});
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        env.executeSql("CREATE TABLE e (id BIGINT, ds STRING) " + with);
        // The unbounded query never ends by itself, so the result iterator is closed once both
        // rows have been checked.
        try (CloseableIterator<Row> rows = env.executeSql("SELECT * FROM e").collect()) {
            // The first row comes from ds=20240102, which shows that ds=20240101, before
            // startPartition, was skipped.
            assertEquals("+I[2, 20240102]", rows.next().toString());
            // The new partition is added only after the first row has been read, so its row can
            // reach the job only through partition discovery.
            odps.addRows("p1", table, "ds=20240103", new Object[] {3L});
            assertEquals("+I[3, 20240103]", rows.next().toString());
        }
    }

    /**
     * Appends the message of every cause, outermost first and one per line, so a check can find
     * text wrapped deep inside planner or job exceptions. A cause with no message adds "null".
     */
    static String rootMessage(Throwable t) {
        StringBuilder messages = new StringBuilder();
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            messages.append(cause.getMessage()).append('\n');
        }
        return messages.toString();
    }
}
