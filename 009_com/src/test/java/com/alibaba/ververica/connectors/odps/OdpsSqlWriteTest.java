/*
 * Writes rows through Flink SQL INSERT INTO 'odps' tables and reads them back from the service
 * started by OdpsServiceStandIn. The tests cover the default sink with a static partition and with
 * stream-tunnel dynamic partitions, the coordinated insert operation in batch and streaming mode,
 * upsert by primary key, and the factory's rejection of bad option combinations. One test drives
 * OdpsWriteCoordinator directly with task events to see how checkpoint commits treat a task whose
 * input has ended. streaming() sets a short checkpoint interval, because the streaming inserts are
 * awaited until their rows are committed. It also turns off restarts, so that a failure fails the
 * insert at once.
 */
package com.alibaba.ververica.connectors.odps;

import org.apache.flink.odps.sink.common.OdpsWriteCoordinator;
import org.apache.flink.odps.sink.common.OdpsWriteOperatorFactory;
import org.apache.flink.odps.sink.event.SinkTaskEvent;
import org.apache.flink.odps.sink.event.TaskAckEvent;
import org.apache.flink.runtime.jobgraph.OperatorID;
import org.apache.flink.runtime.operators.coordination.MockOperatorCoordinatorContext;
import org.apache.flink.table.api.EnvironmentSettings;
import org.apache.flink.table.api.TableEnvironment;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.odps.OdpsServiceStandIn;

import static com.alibaba.ververica.connectors.odps.OdpsSqlReadTest.rootMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J4: INSERT INTO an 'odps' table (default sink, sink.operation insert and upsert), read back from the stand-in. */
class OdpsSqlWriteTest {

    private static OdpsServiceStandIn odps;

    @BeforeAll
    static void startService() throws Exception {
        odps = OdpsServiceStandIn.start();
    }

    @AfterAll
    static void stopService() {
        odps.close();
    }

    private static String with(String table, String extra) {
        return String.format("WITH ('connector'='odps', 'endPoint'='%s', 'tunnelEndPoint'='%s', 'project'='p1',"
                + " 'tableName'='%s', 'accessId'='ak', 'accessKey'='sk'%s)",
                odps.getEndpoint(), odps.getTunnelEndpoint(), table, extra);
    }

    private static TableEnvironment streaming() {
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inStreamingMode());
        // A 200 ms interval lets streaming inserts commit soon after their rows arrive; with
        // restarts disabled, an error comes out of await() instead of being retried.
        env.getConfig().set("execution.checkpointing.interval", "200 ms");
        env.getConfig().set("restart-strategy.type", "none");
        return env;
    }

    private static List<String> rows(String table, String partition) {
        // Rows come back as Object arrays of the data columns only, so Arrays.toString gives
        // strings such as "[1, a]" without the partition value.
        return odps.rows("p1", table, partition).stream().map(Arrays::toString).sorted().collect(Collectors.toList());
    }

    @Test
    void defaultSinkCommitsAtCheckpointsOrStreamsIntoDynamicPartitions() throws Exception {
        odps.createTable("p1", "d", "id BIGINT, name STRING", "ds STRING");
        TableEnvironment env = streaming();
        // A static partition: the DDL has no ds column, and every row lands in ds=20240101.
        env.executeSql("CREATE TABLE d (id BIGINT, name STRING) " + with("d", ", 'partition'='ds=20240101'"));
        env.executeSql("INSERT INTO d VALUES (1, 'a'), (2, 'b'), (3, 'c')").await();
        assertEquals(List.of("[1, a]", "[2, b]", "[3, c]"), rows("d", "ds=20240101"));

        // Table s targets the same ODPS table d, but 'partition'='ds' names a column, so each
        // row's ds value chooses its partition.
        env.executeSql("CREATE TABLE s (id BIGINT, name STRING, ds STRING) "
                + with("d", ", 'useStreamTunnel'='true', 'partition'='ds'"));
        env.executeSql("INSERT INTO s VALUES (4, 'd', '20240102'), (5, 'e', '20240103')").await();
        assertEquals(List.of("[4, d]"), rows("d", "ds=20240102"));
        assertEquals(List.of("[5, e]"), rows("d", "ds=20240103"));
    }

    @Test
    void insertWritesEachPartitionThroughOneCoordinatedSession() throws Exception {
        odps.createTable("p1", "i", "id BIGINT, name STRING", "ds STRING");
        TableEnvironment env = TableEnvironment.create(EnvironmentSettings.inBatchMode());
        // With parallelism 2, rows of one partition can reach different subtasks, yet each
        // partition must still end up with all of its rows.
        env.getConfig().set("parallelism.default", "2");
        env.getConfig().set("restart-strategy.type", "none");
        env.executeSql("CREATE TABLE i (id BIGINT, name STRING, ds STRING) "
                + with("i", ", 'sink.operation'='insert', 'partition'='ds'"));
        // The row with a NULL ds is expected in __DEFAULT_PARTITION__.
        env.executeSql("INSERT INTO i VALUES (1, 'a', '20240101'), (2, 'b', '20240102'), (3, 'c', '20240101'),"
                + " (4, 'd', CAST(NULL AS STRING))").await();
        assertEquals(List.of("[1, a]", "[3, c]"), rows("i", "ds=20240101"));
        assertEquals(List.of("[2, b]"), rows("i", "ds=20240102"));
        assertEquals(List.of("[4, d]"), rows("i", "ds=__DEFAULT_PARTITION__"));

        // in streaming mode the commit waits inside the (final) checkpoint for the coordinator's
        // answer; the interval outlasts the job, whose source declines checkpoints while finishing
        // (an aborted checkpoint fails the insert)
        TableEnvironment stream = streaming();
        // Overrides the 200 ms from streaming() for this job only.
        stream.getConfig().set("execution.checkpointing.interval", "2 s");
        stream.executeSql("CREATE TABLE a (id BIGINT, name STRING) " + with("i", ", 'sink.operation'='insert',"
                + " 'partition'='ds=20240105', 'sink.insert.arrow-writer.enable'='true'"));
        // Bounded wait, so a commit that never arrives fails the test instead of hanging it.
        stream.executeSql("INSERT INTO a VALUES (5, 'e'), (6, 'f')").await(60, TimeUnit.SECONDS);
        assertEquals(List.of("[5, e]", "[6, f]"), rows("i", "ds=20240105"));

        // a two-level static spec written with a comma
        odps.createTable("p1", "h", "id BIGINT", "ds STRING, hh STRING");
        // Two partition levels, ds and hh, are given as one spec separated by a comma; the rows
        // are read back under the same spec.
        env.executeSql("CREATE TABLE h (id BIGINT) "
                + with("h", ", 'sink.operation'='insert', 'partition'='ds=20230416,hh=16'"));
        env.executeSql("INSERT INTO h VALUES (9)").await();
        assertEquals(List.of("[9]"), rows("h", "ds=20230416,hh=16"));

        // Writes to the ODPS table i again but allows only one dynamic partition; the two distinct
        // ds values below exceed it.
        env.executeSql("CREATE TABLE l (id BIGINT, name STRING, ds STRING) "
                + with("i", ", 'sink.operation'='insert', 'partition'='ds', 'sink.dynamic-partition.limit'='1'"));
        Exception tooMany = assertThrows(Exception.class, () -> env.executeSql(
                "INSERT INTO l VALUES (7, 'g', '20240106'), (8, 'h', '20240107')").await());
        assertTrue(rootMessage(tooMany).contains("Writing more than 1 partitions"), rootMessage(tooMany));
    }

    @Test
    void coordinatorCommitsLaterCheckpointsWithoutTheTaskWhoseInputEnded() throws Exception {
        // The mock context reports two subtasks, so a checkpoint would normally need reports from
        // both tasks before it commits.
        OdpsWriteCoordinator coordinator = new OdpsWriteCoordinator(new MockOperatorCoordinatorContext(
                new OperatorID(), 2), OdpsWriteOperatorFactory.builder().table("p1", null, "i"));
        // Task 0 ends its input at checkpoint 1 while task 1 has not reported yet, so nothing is
        // committed.
        assertFalse(report(coordinator, 0, 1, true));
        // Task 1's report completes checkpoint 1, and the commit happens.
        assertTrue(report(coordinator, 1, 1, false));
        // task 0 has finished: checkpoint 2 is complete with task 1 alone
        assertTrue(report(coordinator, 1, 2, false));
    }

    /**
     * Builds a successful SinkTaskEvent, sends it as a coordination request, and waits for the
     * reply, which is cast to TaskAckEvent and reduced to its committed flag.
     */
    private static boolean report(OdpsWriteCoordinator coordinator, int task, long checkpoint, boolean endInput)
            throws Exception {
        SinkTaskEvent event = SinkTaskEvent.builder().taskID(task).checkpointID(checkpoint).endInput(endInput)
                .writeSuccess(true).build();
        return ((TaskAckEvent) coordinator.handleCoordinationRequest(event).get()).isCommitted();
    }

    @Test
    void upsertReplacesRowsByPrimaryKey() throws Exception {
        // The ODPS table has id as its primary key and no partition column.
        odps.createTable("p1", "u", "id BIGINT, name STRING", null, "id");
        odps.addRows("p1", "u", null, new Object[] {1L, "old"}, new Object[] {2L, "keep"});
        TableEnvironment env = streaming();
        env.executeSql("CREATE TABLE u (id BIGINT, name STRING, PRIMARY KEY (id) NOT ENFORCED) "
                + with("u", ", 'sink.operation'='upsert'"));
        // id 1 is replaced, id 2 is left as it was, and id 3 is added.
        env.executeSql("INSERT INTO u VALUES (1, 'new'), (3, 'added')").await();
        assertEquals(List.of("[1, new]", "[2, keep]", "[3, added]"), rows("u", null));
    }

    @Test
    void factoryRejectsAnUnknownOperationUpsertWithoutKeyAndPartitionColumnsWithoutStreamTunnel() {
        odps.createTable("p1", "r", "id BIGINT", "ds STRING");
        TableEnvironment env = streaming();
        // All three CREATE TABLE statements succeed; each error appears only when INSERT plans the
        // sink.
        env.executeSql("CREATE TABLE x (id BIGINT) " + with("r", ", 'sink.operation'='merge'"));
        env.executeSql("CREATE TABLE y (id BIGINT) " + with("r", ", 'sink.operation'='upsert'"));
        env.executeSql("CREATE TABLE z (id BIGINT, ds STRING) " + with("r", ", 'partition'='ds'"));
        assertTrue(rootMessage(assertThrows(Exception.class, () -> env.executeSql("INSERT INTO x VALUES (1)")))
                .contains("Invalid sink operation type: merge"));
        assertTrue(rootMessage(assertThrows(Exception.class, () -> env.executeSql("INSERT INTO y VALUES (1)")))
                .contains("Primary key does not exist"));
        // A dynamic partition column without useStreamTunnel, on the default sink, is rejected;
        // the message quotes the option key in lowercase.
        assertTrue(rootMessage(assertThrows(Exception.class, () -> env.executeSql("INSERT INTO z VALUES (1, 'x')")))
                .contains("only with 'usestreamtunnel'='true'"));
    }
}
