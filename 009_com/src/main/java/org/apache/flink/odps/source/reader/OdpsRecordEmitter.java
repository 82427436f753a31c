/*
 * Hands each row from the split reader to the output unchanged, adding no timestamp and ignoring
 * the split, so no split state changes per row.
 */
package org.apache.flink.odps.source.reader;

import org.apache.flink.api.connector.source.SourceOutput;
import org.apache.flink.connector.base.source.reader.RecordEmitter;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.table.data.RowData;

/** Emits the rows the split reader made. */
public class OdpsRecordEmitter implements RecordEmitter<RowData, RowData, OdpsSourceSplit> {

    @Override
    public void emitRecord(RowData row, SourceOutput<RowData> output, OdpsSourceSplit split) {
        output.collect(row);
    }
}
