/*
 * Runs the batch source end to end: a three-row table is created in the service from
 * OdpsServiceStandIn, a DataStream job of parallelism 2 reads it with the ROW_OFFSET split
 * strategy, and every row is collected and compared as text. The try block closes the service only
 * after the job has finished.
 */
package org.apache.flink.odps.source;

import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.odps.schema.OdpsColumn;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoFactory;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.typeutils.InternalTypeInfo;
import org.apache.flink.table.types.logical.BigIntType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.table.types.logical.VarCharType;
import org.apache.flink.util.CollectionUtil;

import org.junit.jupiter.api.Test;

import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import standin.odps.OdpsServiceStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J7: the Storage-API batch source in a DataStream job. */
class BatchOdpsSourceTest {

    @Test
    void readsEveryRowOfTheTableSplitByRowOffset() throws Exception {
        try (OdpsServiceStandIn odps = OdpsServiceStandIn.start()) {
            odps.createTable("p1", "items", "id BIGINT, name STRING", null);
            // The third row's name is null, so the test checks that a null string reads back as a
            // null field; an empty string would give "3 " instead of "3 null".
            odps.addRows("p1", "items", null, new Object[] {1L, "x"}, new Object[] {2L, "y"}, new Object[] {3L, null});
            OdpsConf conf = new OdpsConf("ak", "sk", odps.getEndpoint(), "p1", odps.getTunnelEndpoint());
            OdpsColumn[] columns = {
                new OdpsColumn("id", TypeInfoFactory.BIGINT, false),
                new OdpsColumn("name", TypeInfoFactory.STRING, false)
            };
            // Field types follow the column order: the BIGINT id at position 0 and the unbounded
            // VARCHAR name at position 1, which getLong(0) and getString(1) read below.
            RowType rowType = RowType.of(new BigIntType(), new VarCharType(VarCharType.MAX_LENGTH));
            // no partition columns: null, as for an unpartitioned table
            BatchOdpsSource source = new BatchOdpsSource(conf, false, TableIdentifier.of("p1", "items"), List.of(),
                    columns, null, InternalTypeInfo.of(rowType), 2, false, OdpsSplitStrategy.ROW_OFFSET,
                    CompressionCodec.NO_COMPRESSION, 256L << 20, null, ZoneId.of("UTC"));

            StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
            env.setParallelism(2);
            // executeAndCollect runs the job and iteratorToList drains its iterator, so this
            // returns only after the bounded source has emitted every row.
            List<RowData> rows = CollectionUtil.iteratorToList(
                    env.fromSource(source, WatermarkStrategy.noWatermarks(), "items").executeAndCollect());
            // Two readers emit in no fixed order, so rows are sorted before they are compared; a
            // null name becomes the text "null" through string concatenation, which gives "3
            // null".
            assertEquals(List.of("1 x", "2 y", "3 null"), rows.stream()
                    .map(r -> r.getLong(0) + " " + (r.isNullAt(1) ? null : r.getString(1)))
                    .sorted().collect(Collectors.toList()));
        }
    }
}
