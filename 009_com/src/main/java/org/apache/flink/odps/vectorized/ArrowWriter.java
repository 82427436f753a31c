package org.apache.flink.odps.vectorized;

import java.util.List;

import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.flink.odps.sink.common.OdpsRecordConverter;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.arrow.constructor.ArrowBatchConstructor;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.record.constructor.RecordToArrowConverter;

/**
 * Writes values into one Arrow batch, column by column: each value becomes an ODPS record of the
 * batch's columns (by the converter), written with the SDK's record-to-Arrow field writers.
 */
public class ArrowWriter<T> {

    private final VectorSchemaRoot root;
    private final Column[] columns;
    private final OdpsRecordConverter<T> converter;
    private final ArrowBatchConstructor<ArrayRecord> batch;
    private long cachedCount;

    public ArrowWriter(VectorSchemaRoot root, List<Column> columns, OdpsRecordConverter<T> converter) {
        this.root = root;
        this.columns = columns.toArray(new Column[0]);
        this.converter = converter;
        this.batch = RecordToArrowConverter.createRecordArrowBatchConstructor(columns, root);
    }

    public void write(T value) {
        ArrayRecord record = new ArrayRecord(columns);
        converter.convert(value, record);
        batch.write(record);
        cachedCount++;
    }

    /** The rows written since the last reset. */
    public long getCachedCount() {
        return cachedCount;
    }

    /** Sets the batch's row count; call before handing the batch on. */
    public void finish() {
        batch.finish();
    }

    public VectorSchemaRoot getRecordBatch() {
        return root;
    }

    /** Empties the batch for the next rows. */
    public void reset() {
        batch.reset();
        cachedCount = 0;
    }

    public void close() {
        root.close();
    }
}
