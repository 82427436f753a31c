/*
 * Reads assigned splits one at a time. handleSplitsChanges queues them, and fetch opens an Arrow
 * reader on the head of the queue and turns one batch per call into rows. The call that finds the
 * reader exhausted closes it and reports the split finished, so the next call moves on. Columns
 * are matched to rowType by name, and each value is converted to Flink's internal form for its
 * field.
 */
package org.apache.flink.odps.source.reader;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.Queue;

import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.TimeStampVector;
import org.apache.arrow.vector.VarBinaryVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.flink.connector.base.source.reader.RecordsBySplits;
import org.apache.flink.connector.base.source.reader.RecordsWithSplitIds;
import org.apache.flink.connector.base.source.reader.splitreader.SplitReader;
import org.apache.flink.connector.base.source.reader.splitreader.SplitsChange;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.ReaderOptions;
import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.flink.table.types.logical.RowType;

/**
 * Reads Storage-API splits one after another as Arrow batches of up to {@code fetchCount} rows,
 * and turns each batch into rows of {@code rowType} (fields found by name).
 */
public class OdpsSourceSplitReader
        implements SplitReader<RowData, OdpsSourceSplit> {

    private final OdpsConf odpsConf;
    private final RowType rowType;
    /**
     * Upper bound of rows per Arrow batch; it is cast to int when a reader is created.
     */
    private final long fetchCount;
    private final CompressionCodec codec;
    /**
     * Zone used to turn timestamps into wall-clock values for TIMESTAMP without time zone; a null
     * given to the constructor means the system default.
     */
    private final ZoneId zoneId;
    private final Queue<OdpsSourceSplit> splits = new ArrayDeque<>();
    private OdpsSourceSplit currentSplit;
    /**
     * Open reader of currentSplit, or null between splits; non-null means currentSplit is still
     * being read.
     */
    private org.apache.flink.shaded.odps.com.aliyun.odps.table.read.SplitReader<VectorSchemaRoot> currentReader;

    public OdpsSourceSplitReader(
            OdpsConf odpsConf, RowType rowType, long fetchCount, CompressionCodec codec, ZoneId zoneId) {
        this.odpsConf = odpsConf;
        this.rowType = rowType;
        this.fetchCount = fetchCount;
        this.codec = codec;
        this.zoneId = zoneId == null ? ZoneId.systemDefault() : zoneId;
    }

    @Override
    public RecordsWithSplitIds<RowData> fetch() throws IOException {
        RecordsBySplits.Builder<RowData> records = new RecordsBySplits.Builder<>();
        // The next split is opened lazily, and an empty queue gives an empty result instead of
        // waiting.
        if (currentReader == null) {
            currentSplit = splits.poll();
            if (currentSplit == null) {
                return records.build();
            }
            currentReader = currentSplit.getSession().createArrowReader(
                    currentSplit.getInputSplit(),
                    ReaderOptions.newBuilder()
                            .withSettings(OdpsUtils.getEnvironmentSettings(odpsConf))
                            .withCompressionCodec(codec)
                            .withMaxBatchRowCount((int) fetchCount)
                            .build());
        }
        String splitId = currentSplit.splitId();
        // A call yields either one batch of rows or the finished marker, never both, so a split of
        // n batches takes n + 1 calls.
        if (currentReader.hasNext()) {
            VectorSchemaRoot batch = currentReader.get();
            // Vectors are looked up by the Flink field names, so column order in the batch does
            // not matter and vectors[i] lines up with field i of rowType.
            FieldVector[] vectors = rowType.getFieldNames().stream().map(batch::getVector).toArray(FieldVector[]::new);
            for (int row = 0; row < batch.getRowCount(); row++) {
                GenericRowData rowData = new GenericRowData(vectors.length);
                for (int field = 0; field < vectors.length; field++) {
                    rowData.setField(field, read(vectors[field], row, rowType.getTypeAt(field)));
                }
                records.add(splitId, rowData);
            }
        } else {
            // The reader is closed before the field is cleared, so the finished split's Arrow
            // reader is released before the next split is opened.
            currentReader.close();
            currentReader = null;
            records.addFinishedSplit(splitId);
        }
        return records.build();
    }

    /**
     * Branches test the Arrow vector class; the Flink type is consulted only for decimal precision
     * and scale and to choose between the two timestamp kinds.
     */
    private Object read(FieldVector vector, int index, LogicalType type) {
        if (vector.isNull(index)) {
            return null;
        } else if (vector instanceof VarCharVector) {
            return StringData.fromBytes(((VarCharVector) vector).get(index));
        } else if (vector instanceof VarBinaryVector) {
            return ((VarBinaryVector) vector).get(index);
        } else if (vector instanceof BitVector) {
            return ((BitVector) vector).get(index) != 0;
        } else if (vector instanceof DecimalVector) {
            DecimalType decimal = (DecimalType) type;
            return DecimalData.fromBigDecimal(
                    ((DecimalVector) vector).getObject(index), decimal.getPrecision(), decimal.getScale());
        } else if (vector instanceof DateDayVector) {
            // The day count since the epoch is returned as an int, the form Flink uses for DATE.
            return ((DateDayVector) vector).get(index);
        } else if (vector instanceof TimeStampVector) {
            long value = ((TimeStampVector) vector).get(index);
            // The unit comes from the column's Arrow type: 1500000 in MICROSECOND becomes
            // 1,500,000,000 nanoseconds past second 0, i.e. 1.5 s after the epoch, and any other
            // unit is taken as nanoseconds.
            TimeUnit unit = ((ArrowType.Timestamp) vector.getField().getType()).getUnit();
            Instant instant = unit == TimeUnit.SECOND ? Instant.ofEpochSecond(value)
                    : unit == TimeUnit.MILLISECOND ? Instant.ofEpochMilli(value)
                    : unit == TimeUnit.MICROSECOND ? Instant.ofEpochSecond(0, value * 1000)
                    : Instant.ofEpochSecond(0, value);
            // TIMESTAMP_LTZ keeps the instant; any other timestamp type gets the wall-clock time
            // in zoneId, e.g. instant 0 with zone UTC+08:00 becomes 1970-01-01T08:00.
            return type.getTypeRoot() == LogicalTypeRoot.TIMESTAMP_WITH_LOCAL_TIME_ZONE
                    ? TimestampData.fromInstant(instant)
                    : TimestampData.fromLocalDateTime(LocalDateTime.ofInstant(instant, zoneId));
        }
        // TinyInt, SmallInt, Int, BigInt, Float4, Float8: their boxed values are Flink's
        return vector.getObject(index);
    }

    @Override
    public void handleSplitsChanges(SplitsChange<OdpsSourceSplit> splitsChange) {
        splits.addAll(splitsChange.splits());
    }

    @Override
    public void wakeUp() {}

    @Override
    public void close() throws Exception {
        // Only the split being read holds a reader; queued splits were never opened.
        if (currentReader != null) {
            currentReader.close();
        }
    }
}
