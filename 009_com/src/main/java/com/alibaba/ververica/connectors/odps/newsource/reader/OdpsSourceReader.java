/*
 * Source reader that runs OdpsSourceSplitReader on a single fetcher thread and pulls splits from
 * the enumerator one request at a time: one on start, then another each time a split finishes. The
 * split state tracks the next row, and a snapshot turns it back into a split over the rows that
 * are left.
 */
package com.alibaba.ververica.connectors.odps.newsource.reader;

import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitState;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.flink.api.connector.source.SourceReaderContext;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.connector.base.source.reader.SingleThreadMultiplexSourceReaderBase;
import org.apache.flink.connector.base.source.reader.splitreader.SplitReader;
import org.apache.flink.table.data.RowData;

/** Reads the tunnel splits it is given, asking the enumerator for the next one as it goes. */
public class OdpsSourceReader extends SingleThreadMultiplexSourceReaderBase<
        RichOdpsRecords, RowData, OdpsSourceSplit, OdpsSourceSplitState> {

    public OdpsSourceReader(
            Supplier<SplitReader<RichOdpsRecords, OdpsSourceSplit>> splitReaderSupplier,
            OdpsRecordEmitter recordEmitter,
            Configuration config,
            SourceReaderContext context) {
        super(splitReaderSupplier, recordEmitter, config, context);
    }

    @Override
    public void start() {
        // Without this first request nothing is ever assigned, because the enumerator does nothing
        // when a reader registers.
        context.sendSplitRequest();
    }

    @Override
    protected void onSplitFinished(Map<String, OdpsSourceSplitState> finishedSplitIds) {
        context.sendSplitRequest();
    }

    @Override
    protected OdpsSourceSplitState initializedState(OdpsSourceSplit split) {
        return new OdpsSourceSplitState(split);
    }

    @Override
    protected OdpsSourceSplit toSplitType(String splitId, OdpsSourceSplitState splitState) {
        // Checkpointed splits cover only the rows not yet emitted, from the state's current offset
        // to the split's end.
        return splitState.toOdpsSourceSplit();
    }
}
