/*
 * Tests the continuous source in two ways: a running DataStream job that must pick up a partition
 * added while it reads, and its split enumerator driven by hand through
 * MockSplitEnumeratorContext. Each test starts with the partitioned table events, holding one row
 * in ds=20240101 and two in ds=20240102. source builds the ContinuousOdpsSource from the settings
 * a test varies, and assigned turns each split handed out into "reader:rows" text so assignments
 * can be compared as lists.
 */
package org.apache.flink.odps.source;

import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.api.connector.source.ReaderInfo;
import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.mocks.MockSplitEnumeratorContext;
import org.apache.flink.odps.schema.OdpsColumn;
import org.apache.flink.odps.source.enumerator.ContinuousOdpsSplitEnumState;
import org.apache.flink.odps.source.enumerator.ContinuousOdpsSplitEnumStateSerializer;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.split.impl.RowRangeInputSplit;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoFactory;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.logical.BigIntType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.table.types.logical.VarCharType;
import org.apache.flink.util.CloseableIterator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import standin.odps.OdpsServiceStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J7: the Storage-API continuous source in a DataStream job, and the rules of its enumerator. */
class ContinuousOdpsSourceTest {

    /**
     * Set before each test and closed after it, so tables and rows never carry over from one test
     * to the next.
     */
    private OdpsServiceStandIn odps;

    @BeforeEach
    void startService() throws Exception {
        odps = OdpsServiceStandIn.start();
        // The fourth argument declares ds as the partition column; addRows then takes a partition
        // spec such as ds=20240101 as its third argument.
        odps.createTable("p1", "events", "id BIGINT, name STRING", "ds STRING");
        odps.addRows("p1", "events", "ds=20240101", new Object[] {1L, "a"});
        odps.addRows("p1", "events", "ds=20240102", new Object[] {2L, "b"}, new Object[] {3L, "c"});
    }

    @AfterEach
    void stopService() {
        odps.close();
    }

    /**
     * Only id is read from the table's columns. A partitioned source adds a second VARCHAR field
     * filled from ds, so the row with id 1 in ds=20240101 reads back as 1 and "20240101".
     */
    private ContinuousOdpsSource source(
            boolean partitioned, String table, List<String> partitions, int splitMaxPerTask, OdpsStartupMode mode) {
        OdpsColumn[] columns = {new OdpsColumn("id", TypeInfoFactory.BIGINT, false)};
        OdpsColumn[] partitionColumns = partitioned ? new OdpsColumn[] {new OdpsColumn("ds", TypeInfoFactory.STRING, true)} : null;
        RowType rowType = partitioned
                ? RowType.of(new BigIntType(), new VarCharType(VarCharType.MAX_LENGTH)) : RowType.of(new BigIntType());
        return new ContinuousOdpsSource(new OdpsConf("ak", "sk", odps.getEndpoint(), "p1", odps.getTunnelEndpoint()),
                partitioned, TableIdentifier.of("p1", table), partitions, columns, partitionColumns,
                InternalTypeInfo.of(rowType), 100, CompressionCodec.NO_COMPRESSION, OdpsSplitStrategy.ROW_OFFSET,
                256L << 20, splitMaxPerTask, 500, mode, null, ZoneId.of("UTC"));
    }

    @Test
    void readsTheGivenPartitionsThenThoseAddedLater() throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        env.setParallelism(2);
        // Only ds=20240101 is listed. The next row asserted after ds=20240103 is added is id 4, so
        // the two rows of ds=20240102 are expected not to arrive before it.
        try (CloseableIterator<RowData> rows = env.fromSource(
                source(true, "events", List.of("ds=20240101"), 1, OdpsStartupMode.EARLIEST),
                WatermarkStrategy.noWatermarks(), "events").executeAndCollect()) {
            assertEquals("1 20240101", text(rows.next()));
            // The partition is added after the first row has arrived, so the second next() can
            // only return once the running source discovers the new partition.
            odps.addRows("p1", "events", "ds=20240103", new Object[] {4L, "d"});
            assertEquals("4 20240103", text(rows.next()));
        }
    }

    private static String text(RowData row) {
        return row.getLong(0) + " " + row.getString(1);
    }

    /**
     * Each split is cast to RowRangeInputSplit, which the ROW_OFFSET strategy of source is
     * expected to produce; a one-row split given to reader 0 reads "0:1", listed in the order of
     * assignment.
     */
    private static List<String> assigned(MockSplitEnumeratorContext<OdpsSourceSplit> context) {
        return context.getSplitsAssignmentSequence().stream()
                .flatMap(assignment -> assignment.assignment().entrySet().stream()
                        .flatMap(e -> e.getValue().stream().map(split -> e.getKey() + ":"
                                + ((RowRangeInputSplit) split.getInputSplit()).getRowRange().getNumRecord())))
                .collect(Collectors.toList());
    }

    @Test
    void latestSkipsTheExistingPartitionsAlsoAfterARestore() throws Throwable {
        MockSplitEnumeratorContext<OdpsSourceSplit> context = new MockSplitEnumeratorContext<>(1);
        context.registerReader(new ReaderInfo(0, "localhost"));
        ContinuousOdpsSource source = source(true, "events", List.of("ds=20240101"), 1, OdpsStartupMode.LATEST);
        SplitEnumerator<OdpsSourceSplit, ContinuousOdpsSplitEnumState> enumerator = source.createEnumerator(context);
        enumerator.start();
        enumerator.handleSplitRequest(0, "localhost");
        // With LATEST, both partitions present at start stay unassigned, including ds=20240101
        // even though it is listed.
        assertEquals(List.of(), assigned(context));

        ContinuousOdpsSplitEnumStateSerializer serializer = new ContinuousOdpsSplitEnumStateSerializer();
        // The state goes through serialize and deserialize, so whatever marks the existing
        // partitions as seen must survive the byte form, not only the in-memory object.
        ContinuousOdpsSplitEnumState state = serializer.deserialize(
                serializer.getVersion(), serializer.serialize(enumerator.snapshotState(1)));
        MockSplitEnumeratorContext<OdpsSourceSplit> restoredContext = new MockSplitEnumeratorContext<>(1);
        restoredContext.registerReader(new ReaderInfo(0, "localhost"));
        SplitEnumerator<OdpsSourceSplit, ContinuousOdpsSplitEnumState> restored =
                source.restoreEnumerator(restoredContext, state);
        restored.start();
        restored.handleSplitRequest(0, "localhost");
        odps.addRows("p1", "events", "ds=20240103", new Object[] {4L, "d"});
        // Runs the first periodic callable the enumerator registered; it must find ds=20240103
        // before that partition's split can be assigned.
        restoredContext.runPeriodicCallable(0);
        // only the new partition's one row; the two partitions there at the start stay unread
        assertEquals(List.of("0:1"), assigned(restoredContext));
    }

    @Test
    void readsATableWithoutPartitionsOnceAndHandsEachReaderAtMostSplitMaxPerTask() throws Throwable {
        odps.createTable("p1", "items", "id BIGINT", null);
        odps.addRows("p1", "items", null, new Object[] {1L}, new Object[] {2L}, new Object[] {3L}, new Object[] {4L});
        // The context has parallelism 4, but only reader 0 registers, so every split goes to it.
        MockSplitEnumeratorContext<OdpsSourceSplit> context = new MockSplitEnumeratorContext<>(4);
        context.registerReader(new ReaderInfo(0, "localhost"));
        SplitEnumerator<OdpsSourceSplit, ContinuousOdpsSplitEnumState> enumerator =
                source(false, "items", List.of("ignored"), 2, OdpsStartupMode.EARLIEST).createEnumerator(context);
        enumerator.start();
        enumerator.handleSplitRequest(0, "localhost");
        // With splitMaxPerTask 2, the first request gets two one-row splits; the second request
        // adds only one more, three in all.
        assertEquals(List.of("0:1", "0:1"), assigned(context));
        enumerator.handleSplitRequest(0, "localhost");
        assertEquals(List.of("0:1", "0:1", "0:1"), assigned(context));
        odps.addRows("p1", "items", null, new Object[] {5L});
        // A fifth row is added and discovery runs again before two more requests, so a second read
        // of the table would show up as more than four assignments.
        context.runPeriodicCallable(0);
        enumerator.handleSplitRequest(0, "localhost");
        enumerator.handleSplitRequest(0, "localhost");
        // the fourth split, and nothing of the later row
        assertEquals(4, assigned(context).size());
    }
}
