/*
 * Runs Flink SQL against one local ODPS service shared by every test. It checks that a
 * 'continuous-odps' table follows new partitions and rejects an unpartitioned table. It checks
 * that an 'odps' catalog lists tables, derives a primary key, reads in streaming and in batch
 * mode, and refuses DDL. The tables are created once before all tests, so no test may change sales
 * or members.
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

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import standin.odps.OdpsServiceStandIn;

import static com.alibaba.ververica.connectors.odps.OdpsSqlReadTest.readsFromStartPartitionAndAPartitionAddedLater;
import static com.alibaba.ververica.connectors.odps.OdpsSqlReadTest.rootMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J3 ('continuous-odps') and J5 (the 'odps' catalog): SQL on a table environment against the stand-in. The
 * table names differ from OdpsSqlReadTest's: the connector caches table metadata by project and name alone.
 */
class OdpsCatalogAndContinuousSqlTest {

    private static OdpsServiceStandIn odps;

    @BeforeAll
    static void startService() throws Exception {
        odps = OdpsServiceStandIn.start();
        // sales is partitioned by ds, with two partitions and three rows in all; both catalog read
        // tests expect exactly these three rows.
        odps.createTable("p1", "sales", "id BIGINT, name STRING", "ds STRING");
        odps.addRows("p1", "sales", "ds=20240101", new Object[] {1L, "a"}, new Object[] {2L, "b"});
        odps.addRows("p1", "sales", "ds=20240102", new Object[] {3L, "c"});
        // members has no partition column and declares id as its key. The catalog test expects it
        // as a NOT NULL id with a PRIMARY KEY NOT ENFORCED constraint, and the continuous test
        // uses it as the unpartitioned table.
        odps.createTable("p1", "members", "id BIGINT, name STRING", null, "id");
    }

    @AfterAll
    static void stopService() {
        odps.close();
    }

    /**
     * extra is appended right after the last option, so it must begin with a comma or be empty.
     */
    private static String continuous(String table, String extra) {
        return String.format("WITH ('connector'='continuous-odps', 'endPoint'='%s', 'tunnelEndPoint'='%s',"
                + " 'project'='p1', 'tableName'='%s', 'accessId'='ak', 'accessKey'='sk'%s)",
                odps.getEndpoint(), odps.getTunnelEndpoint(), table, extra);
    }

    /**
     * Hands the shared helper the table name clicks and this DDL; a subscribeIntervalInSec of 1
     * keeps the wait for the later partition short.
     */
    @Test
    void continuousSourceReadsFromStartPartitionAndPartitionsAddedLater() throws Exception {
        // 'modifiedTableOperation' is one of the factory's options
        readsFromStartPartitionAndAPartitionAddedLater(odps, "clicks", continuous("clicks",
                ", 'startPartition'='ds=20240102', 'subscribeIntervalInSec'='1', 'modifiedTableOperation'='SKIP'"));
    }

    @Test
    void continuousSourceRejectsATableWithoutPartitions() {
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        // CREATE succeeds, since the declared column and startPartition only make the DDL valid;
        // the failure is expected when the SELECT is planned over the unpartitioned members table.
        env.executeSql("CREATE TABLE u (id BIGINT) " + continuous("members", ", 'startPartition'='ds=1'"));
        Exception error = assertThrows(Exception.class, () -> env.executeSql("SELECT * FROM u"));
        assertTrue(rootMessage(error).contains("Non-partitioned table can not be an unbounded source."));
    }

    private static TableEnvironment withCatalog() {
        return withCatalog(EnvironmentSettings.inStreamingMode());
    }

    private static TableEnvironment withCatalog(EnvironmentSettings settings) {
        TableEnvironment env = TableEnvironment.create(settings);
        // Unlike the continuous tables, the catalog is given no tunnel endpoint.
        env.executeSql("CREATE CATALOG o WITH ('type'='odps', 'endPoint'='" + odps.getEndpoint()
                + "', 'project'='p1', 'accessId'='ak', 'accessKey'='sk')");
        return env;
    }

    @Test
    void catalogListsTheProjectsTablesAndReadsOne() throws Exception {
        TableEnvironment env = withCatalog();
        List<String> tables = CollectionUtil.iteratorToList(env.executeSql("SHOW TABLES IN o.p1").collect())
                .stream().map(Row::toString).collect(Collectors.toList());
        // containsAll is used rather than equality, because other tests and helpers may have added
        // tables to the project.
        assertTrue(tables.containsAll(List.of("+I[sales]", "+I[members]")), tables.toString());
        assertEquals("(\n  `id` BIGINT NOT NULL,\n  `name` STRING,\n  CONSTRAINT `PK_id` PRIMARY KEY (`id`) NOT ENFORCED\n)",
                env.from("o.p1.members").getResolvedSchema().toString());
        List<String> rows = new ArrayList<>();
        // A streaming query does not end on its own, so exactly three rows are taken before the
        // iterator is closed; sorting afterwards removes any dependence on the order in which the
        // partitions are read.
        try (CloseableIterator<Row> iterator = env.executeSql("SELECT * FROM o.p1.sales").collect()) {
            for (int i = 0; i < 3; i++) {
                rows.add(iterator.next().toString());
            }
        }
        rows.sort(null);
        assertEquals(List.of("+I[1, a, 20240101]", "+I[2, b, 20240101]", "+I[3, c, 20240102]"), rows);
    }

    /**
     * The OPTIONS hint sets blinkEnvironmentType to batch, so the read is bounded and
     * iteratorToList can drain it completely without a row limit.
     */
    @Test
    void catalogTableReadsInBatchModeWithoutAPartitionFilter() {
        // the batch planner lists the table's partitions
        List<String> rows = CollectionUtil.iteratorToList(withCatalog(EnvironmentSettings.inBatchMode())
                .executeSql("SELECT * FROM o.p1.sales /*+ OPTIONS('blinkEnvironmentType'='batch') */").collect())
                .stream().map(Row::toString).sorted().collect(Collectors.toList());
        assertEquals(List.of("+I[1, a, 20240101]", "+I[2, b, 20240101]", "+I[3, c, 20240102]"), rows);
    }

    @Test
    void catalogIsReadOnlyAndReportsMissingTables() {
        TableEnvironment env = withCatalog();
        // Both failures are matched on the root cause's message, because the table environment
        // wraps the catalog's exceptions.
        Exception create = assertThrows(Exception.class, () -> env.executeSql("CREATE TABLE o.p1.x (id INT)"));
        assertTrue(rootMessage(create).contains("read-only"), rootMessage(create));
        Exception missing = assertThrows(Exception.class, () -> env.executeSql("SELECT * FROM o.p1.missing"));
        assertTrue(rootMessage(missing).contains("not found"), rootMessage(missing));
    }
}
