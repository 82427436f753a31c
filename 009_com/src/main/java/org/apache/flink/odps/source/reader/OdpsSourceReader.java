/*
 * Pulls splits on demand, sending one request when it starts and another each time the fetcher
 * reports finished splits, while one fetcher thread does all the reading.
 */
package org.apache.flink.odps.source.reader;

import java.util.Map;
import java.util.function.Supplier;

import org.apache.flink.api.connector.source.SourceReaderContext;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.connector.base.source.reader.SingleThreadMultiplexSourceReaderBase;
import org.apache.flink.connector.base.source.reader.splitreader.SplitReader;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.table.data.RowData;

/** Reads the Storage-API splits it is given, asking the enumerator for the next one as it goes. */
public class OdpsSourceReader
        extends SingleThreadMultiplexSourceReaderBase<RowData, RowData, OdpsSourceSplit, OdpsSourceSplit> {

    public OdpsSourceReader(
            Supplier<SplitReader<RowData, OdpsSourceSplit>> splitReaderSupplier,
            OdpsRecordEmitter recordEmitter,
            Configuration config,
            SourceReaderContext context) {
        super(splitReaderSupplier, recordEmitter, config, context);
    }

    @Override
    public void start() {
        context.sendSplitRequest();
    }

    @Override
    protected void onSplitFinished(Map<String, OdpsSourceSplit> finishedSplitIds) {
        // One request per call, even when several splits finished together.
        context.sendSplitRequest();
    }

    @Override
    protected OdpsSourceSplit initializedState(OdpsSourceSplit split) {
        // The state is the split itself with no read position, so a split restored from a
        // checkpoint is read again from its start.
        return split;
    }

    @Override
    protected OdpsSourceSplit toSplitType(String splitId, OdpsSourceSplit splitState) {
        return splitState;
    }
}
