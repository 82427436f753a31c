/*
 * Starts one HBase mini-cluster for the class and creates the tables the tests write to. Each test
 * then pushes rows through the async HBase sink and reads the table back to see what landed. Rows
 * are built by row() in the physical layout: the key, then a nested cf row of q1 and q2, then any
 * metadata values. They reach the sink either through a parallelism-1 local job in run() or
 * through a sink-writer operator harness. scan() turns each table into a sorted map of key to
 * "q1,q2" strings for comparison. The cluster is shared, so each test writes to its own table;
 * tableSink() is also called from HBaseSinkRulesTest, where no cluster runs.
 */
package org.apache.flink.connector.hbase2.sink;

import static org.apache.flink.table.api.DataTypes.FIELD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.flink.api.connector.sink2.Sink;
import org.apache.flink.connector.hbase.options.HBaseWriteOptions;
import org.apache.flink.connector.hbase.sink.RowDataToMutationConverter;
import org.apache.flink.connector.hbase.util.HBaseTableSchema;
import org.apache.flink.connector.hbase.util.RowKeyInfo;
import org.apache.flink.connector.hbase.util.RowKeyPart;
import org.apache.flink.runtime.checkpoint.OperatorSubtaskState;
import org.apache.flink.streaming.api.connector.sink2.CommittableMessage;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.runtime.operators.sink.SinkWriterOperatorFactory;
import org.apache.flink.streaming.util.OneInputStreamOperatorTestHarness;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.connector.sink.SinkV2Provider;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.ExceptionUtils;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1 (DataStream sink), J2 (checkpoint state) and J3 (table sink) on an in-process HBase mini-cluster and Flink MiniCluster. */
class HBaseAsyncSinkTest {
    /**
     * The row type the sink receives: a string row key, then one nested row per column family
     * whose fields are that family's qualifiers.
     */
    static final DataType PHYSICAL = DataTypes.ROW(
            FIELD("id", DataTypes.STRING()),
            FIELD("cf", DataTypes.ROW(FIELD("q1", DataTypes.STRING()), FIELD("q2", DataTypes.INT()))));
    /**
     * Family cf holds q1 as a string and q2 as an int, and the row key is built from the single
     * field id.
     */
    static final HBaseTableSchema SCHEMA = new HBaseTableSchema(
            Map.of("cf", Map.of("q1", DataTypes.STRING(), "q2", DataTypes.INT())),
            new RowKeyInfo(List.of(new RowKeyPart("id", DataTypes.STRING(), 0, -1)), null));
    /**
     * Null until startCluster has run; tableSink reads it through a null check so other test
     * classes can build a sink without a cluster.
     */
    private static HBaseTestingUtility hbase;
    /**
     * Snapshot of the JVM system properties taken before the cluster starts, put back in
     * stopCluster.
     */
    private static Properties systemProperties;

    @BeforeAll
    static void startCluster() throws Exception {
        // The mini-cluster points java.io.tmpdir and more at its test folder, which it deletes.
        systemProperties = (Properties) System.getProperties().clone();
        hbase = new HBaseTestingUtility();
        hbase.startMiniCluster();
        // The failure test writes to "missing", which is not in this list, so its requests have no
        // table to land in.
        for (String table : List.of("j1", "j2", "j3", "filtered")) {
            // createTable hands back a Table; only the table's existence is needed, so the handle
            // is closed at once.
            hbase.createTable(TableName.valueOf(table), Bytes.toBytes("cf")).close();
        }
    }

    @AfterAll
    static void stopCluster() throws Exception {
        hbase.shutdownMiniCluster();
        // Runs after the shutdown, so later test classes in the same JVM get back the original
        // java.io.tmpdir and the other properties.
        System.setProperties(systemProperties);
    }

    /**
     * Builds a row of the given kind with arity 2 plus the metadata count: field 0 is the key,
     * field 1 the cf row (q1, q2), and each metadata value follows in order. For example,
     * row(INSERT, "a", "a1", 1, ts) has arity 3 with ts at index 2.
     */
    static RowData row(RowKind kind, String id, String q1, Integer q2, Object... metadata) {
        GenericRowData row = new GenericRowData(kind, 2 + metadata.length);
        row.setField(0, StringData.fromString(id));
        // The family is a nested row, matching the cf field of PHYSICAL.
        row.setField(1, GenericRowData.of(StringData.fromString(q1), q2));
        for (int i = 0; i < metadata.length; i++) {
            row.setField(2 + i, metadata[i]);
        }
        return row;
    }

    /** Runs the rows through the sink in a job of the local environment and waits for its end. */
    private static void run(Sink<RowData> sink, DataType rowType, List<RowData> rows) throws Exception {
        // Parallelism 1 keeps a single writer that sees the rows in list order; the changelog test
        // depends on this, since its UPDATE_AFTER of "a" must come after the INSERT of "a".
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        env.setParallelism(1);
        // fromData needs RowData type information, taken from the row type's logical type; rowType
        // must therefore be a ROW.
        env.fromData(InternalTypeInfo.of((RowType) rowType.getLogicalType()), rows.toArray(new RowData[0]))
                .sinkTo(sink);
        // Blocks for up to two minutes. A failed job surfaces from get as an ExecutionException,
        // which is what the retry test asserts on.
        env.executeAsync().getJobExecutionResult().get(2, TimeUnit.MINUTES);
    }

    /** Row key → "q1,q2" (cell timestamp of q1 with {@code withTimestamp}). */
    private static Map<String, String> scan(String table, boolean withTimestamp) throws Exception {
        // A TreeMap gives a stable key order, and its equals still compares by content against the
        // Map.of values in the assertions.
        Map<String, String> rows = new TreeMap<>();
        try (Table t = hbase.getConnection().getTable(TableName.valueOf(table));
                ResultScanner results = t.getScanner(new Scan())) {
            for (Result r : results) {
                // getColumnLatestCell returns the newest version, so a row that was updated shows
                // its last value.
                Cell q1 = r.getColumnLatestCell(Bytes.toBytes("cf"), Bytes.toBytes("q1"));
                Cell q2 = r.getColumnLatestCell(Bytes.toBytes("cf"), Bytes.toBytes("q2"));
                // Example: k0, put directly with only q1 = "old", reads as "old,-". Row a from the
                // changelog test, read with timestamps, reads as "a2@4000,5".
                rows.put(Bytes.toString(r.getRow()),
                        Bytes.toString(CellUtil.cloneValue(q1)) + (withTimestamp ? "@" + q1.getTimestamp() : "")
                                + "," + (q2 == null ? "-" : Bytes.toInt(CellUtil.cloneValue(q2))));
            }
        }
        return rows;
    }

    @Test
    void dataStreamSinkWritesRowsAndDeletesWithoutAFullBuffer() throws Exception {
        // Ten inserts k0..k9, then a delete of k3, so nine rows should remain.
        List<RowData> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            rows.add(row(RowKind.INSERT, "k" + i, "v" + i, i));
        }
        // The delete carries only the key; its q1 and q2 are null.
        rows.add(row(RowKind.DELETE, "k3", null, null));
        // A TTL on a Delete is refused by HBase: the writer sets it on the Puts alone.
        run(HBaseAsyncSink.<RowData>builder()
                        .setHTableName("j1")
                        .setHadoopConf(hbase.getConfiguration())
                        .setMutationConverter(new RowDataToMutationConverter(
                                SCHEMA, PHYSICAL, Collections.emptyList(), "null", false, false))
                        .setWriteTtlMs(3_600_000L)
                        .build(),
                PHYSICAL, rows);
        Map<String, String> written = scan("j1", false);
        assertEquals(9, written.size());
        assertEquals("v0,0", written.get("k0"));
        assertEquals("v9,9", written.get("k9"));
        // k3 is gone, so the Delete was sent and applied, and the TTL set on the Puts did not make
        // the batch fail.
        assertTrue(!written.containsKey("k3"));
    }

    /**
     * Wraps the sink's writer in an operator harness so a test can feed elements, snapshot and
     * restore without running a job; the committable type is Void.
     */
    private static OneInputStreamOperatorTestHarness<RowData, CommittableMessage<Void>> writer(Sink<RowData> sink)
            throws Exception {
        return new OneInputStreamOperatorTestHarness<>(new SinkWriterOperatorFactory<RowData, Void>(sink));
    }

    @Test
    void bufferedMutationsTakenInAWriterSnapshotLandAfterTheRestore() throws Exception {
        // k0 is seeded directly so the buffered delete has a row to remove, which shows afterwards
        // whether that delete was applied.
        try (Table t = hbase.getConnection().getTable(TableName.valueOf("j2"))) {
            t.put(new Put(Bytes.toBytes("k0")).addColumn(Bytes.toBytes("cf"), Bytes.toBytes("q1"), Bytes.toBytes("old")));
        }
        Sink<RowData> sink = HBaseAsyncSink.<RowData>builder()
                .setHTableName("j2")
                .setHadoopConf(hbase.getConfiguration())
                .setMutationConverter(new RowDataToMutationConverter(
                        SCHEMA, PHYSICAL, Collections.emptyList(), "null", false, false))
                .build();
        // Holds the writer state of checkpoint 1, which is where the not yet sent mutations end
        // up.
        OperatorSubtaskState state;
        try (OneInputStreamOperatorTestHarness<RowData, CommittableMessage<Void>> first = writer(sink)) {
            first.open();
            first.processElement(row(RowKind.INSERT, "k1", "v1", 1), 0);
            first.processElement(row(RowKind.INSERT, "k2", "v2", 2), 0);
            first.processElement(row(RowKind.DELETE, "k0", null, null), 0);
            // Snapshot with checkpoint id 1 and timestamp 1, taken before the harness is closed.
            state = first.snapshot(1, 1);
        }
        // Below the batch size and with the processing time standing still, nothing was sent.
        assertEquals(Map.of("k0", "old,-"), scan("j2", false));
        try (OneInputStreamOperatorTestHarness<RowData, CommittableMessage<Void>> restored = writer(sink)) {
            // State must be handed over before open, so the new writer starts with the restored
            // buffer.
            restored.initializeState(state);
            restored.open();
            // endInput flushes what the restored writer holds: the two puts and the delete of k0.
            restored.endInput();
        }
        // k0 is gone and k1 and k2 are present, so all three mutations taken into the snapshot
        // were written after the restore.
        assertEquals(Map.of("k1", "v1,1", "k2", "v2,2"), scan("j2", false));
    }

    /**
     * Builds the table sink the way the factory would. With retries null the builder keeps its own
     * default; otherwise the value is set as the maximum retries per request, which
     * getChangelogMode takes into account in HBaseSinkRulesTest. The hbase null check lets callers
     * build a sink without a cluster.
     */
    static HBaseAsyncDynamicTableSink tableSink(String table, boolean filterDelete, Integer retries) {
        HBaseAsyncDynamicTableSink.Builder builder = HBaseAsyncDynamicTableSink.builder()
                .setTableName(table)
                .setHbaseTableSchema(SCHEMA)
                .setPhysicalDataType(PHYSICAL)
                .setHbaseConf(hbase == null ? null : hbase.getConfiguration())
                .setWriteOptions(new HBaseWriteOptions(true, true, 0))
                .setNullStringLiteral("null")
                .setFilterDelete(filterDelete);
        return retries == null ? builder.build() : builder.setMaxRetriesPerRequest(retries).build();
    }

    @SuppressWarnings("unchecked")
    private static Sink<RowData> runtimeSink(HBaseAsyncDynamicTableSink sink) {
        // The runtime provider is asked for with a null context and must be a SinkV2Provider; the
        // unchecked cast assumes its sink takes RowData.
        return (Sink<RowData>) ((SinkV2Provider) sink.getSinkRuntimeProvider(null)).createSink();
    }

    @Test
    void tableSinkWritesAChangelogWithTheTimestampMetadata() throws Exception {
        // filterDelete is off and the retries keep the builder default, so the whole changelog,
        // deletes included, reaches HBase.
        HBaseAsyncDynamicTableSink sink = tableSink("j3", false, null);
        // The planner applies the metadata keys, then works on a copy of the sink.
        sink.applyWritableMetadata(List.of("timestamp"), null);
        // The type the sink consumes after the metadata is applied: the physical fields followed
        // by the timestamp column, with the precision WritableMetadata declares for it.
        DataType consumed = DataTypes.ROW(
                FIELD("id", DataTypes.STRING()),
                FIELD("cf", DataTypes.ROW(FIELD("q1", DataTypes.STRING()), FIELD("q2", DataTypes.INT()))),
                FIELD("timestamp", DataTypes.TIMESTAMP_LTZ(3)));
        // Runs the copy so the applied metadata must survive copy(). Trace: a is written at 1000
        // and then updated to a2, 5 at 4000; b is inserted and then deleted; c is written at 3000
        // with no q2.
        run(runtimeSink((HBaseAsyncDynamicTableSink) sink.copy()), consumed, List.of(
                row(RowKind.INSERT, "a", "a1", 1, TimestampData.fromEpochMillis(1000)),
                row(RowKind.INSERT, "b", "b1", 2, TimestampData.fromEpochMillis(2000)),
                row(RowKind.INSERT, "c", "c1", null, TimestampData.fromEpochMillis(3000)),
                row(RowKind.UPDATE_AFTER, "a", "a2", 5, TimestampData.fromEpochMillis(4000)),
                row(RowKind.DELETE, "b", "b1", 2, (Object) null)));
        // ignoreNullValue: c's null q2 is left out, not written empty.
        assertEquals(Map.of("a", "a2@4000,5", "c", "c1@3000,-"), scan("j3", true));
    }

    @Test
    void tableSinkWithFilterDeleteDropsTheDeletes() throws Exception {
        // With filterDelete on, the DELETE of a is dropped, so a keeps a1, 1 and b is added.
        run(runtimeSink(tableSink("filtered", true, null)), PHYSICAL, List.of(
                row(RowKind.INSERT, "a", "a1", 1), row(RowKind.DELETE, "a", "a1", 1), row(RowKind.INSERT, "b", "b1", 2)));
        assertEquals(Map.of("a", "a1,1", "b", "b1,2"), scan("filtered", false));
    }

    @Test
    void aRequestThatStillFailsAfterItsRetriesFailsTheJob() {
        // The table "missing" was never created, so each request fails and is retried twice before
        // the job fails.
        ExecutionException failure = assertThrows(ExecutionException.class, () -> run(
                runtimeSink(tableSink("missing", false, 2)), PHYSICAL, List.of(row(RowKind.INSERT, "a", "a1", 1))));
        // The message is searched across the cause chain; the full stack trace is built only when
        // the assertion fails.
        assertTrue(ExceptionUtils.findThrowableWithMessage(failure, "failed after 2 retries").isPresent(),
                () -> ExceptionUtils.stringifyException(failure));
    }
}
