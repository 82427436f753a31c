/*
 * Turns each tunnel record of a split into a Flink row and passes it on. It adds the record's byte
 * size to the reader's bytes-in counter and moves the split state's offset on by one, so
 * checkpoints resume after the last row emitted.
 */
package com.alibaba.ververica.connectors.odps.newsource.reader;

import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitState;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;
import com.alibaba.ververica.connectors.odps.util.ODPSRecordConverter;

import org.apache.flink.api.connector.source.SourceOutput;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.connector.base.source.reader.RecordEmitter;
import org.apache.flink.metrics.groups.SourceReaderMetricGroup;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;

/** Turns each ODPS record into a row, counts its bytes, and moves the split's offset on. */
public class OdpsRecordEmitter implements RecordEmitter<RichOdpsRecords, RowData, OdpsSourceSplitState> {

    private final ODPSColumn[] selectedColumns;
    private final OdpsDataConverter<?, ?, ?>[] converters;
    private final SourceReaderMetricGroup metricGroup;

    public OdpsRecordEmitter(
            ODPSColumn[] selectedColumns, OdpsDataConverter<?, ?, ?>[] converters,
            SourceReaderMetricGroup metricGroup) {
        this.selectedColumns = selectedColumns;
        this.converters = converters;
        this.metricGroup = metricGroup;
    }

    @Override
    public void emitRecord(RichOdpsRecords element, SourceOutput<RowData> output, OdpsSourceSplitState split) {
        // The converter gets a fresh row with one field per selected column and returns that row
        // with the record's size in bytes.
        Tuple2<RowData, Long> rowWithSize = ODPSRecordConverter.toInternal(element.getRecord(),
                element.getPartitionSpec(), selectedColumns, new GenericRowData(selectedColumns.length), converters);
        output.collect(rowWithSize.f0);
        metricGroup.getIOMetricGroup().getNumBytesInCounter().inc(rowWithSize.f1);
        // Each emitted record moves the resume point on: a split state that started at 100 reads
        // 103 after three records.
        split.setCurrentOffset(split.getCurrentOffset() + 1);
    }
}
