/*
 * Reads assigned tunnel splits strictly one at a time for the reader's fetcher.
 * handleSplitsChanges queues splits. Each fetch opens the next queued split when none is open,
 * returns up to fetchCount records tagged with the split id and the partition, and marks the split
 * finished when its reader returns null. Finishing or skipping a split closes and clears
 * currentReader, so the next fetch moves on to the next split.
 */
package com.alibaba.ververica.connectors.odps.newsource.reader;

import com.alibaba.ververica.connectors.common.util.RetryUtils;
import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsModifiedTableOption;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.util.OdpsMetadataProvider;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.apache.flink.connector.base.source.reader.RecordsBySplits;
import org.apache.flink.connector.base.source.reader.RecordsWithSplitIds;
import org.apache.flink.connector.base.source.reader.splitreader.SplitReader;
import org.apache.flink.connector.base.source.reader.splitreader.SplitsChange;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.RecordReader;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads tunnel splits one after another, up to {@code fetchCount} records per fetch, through the
 * download session each split was cut from. With {@link OdpsModifiedTableOption#SKIP} a split whose
 * read fails (its partition was modified) is skipped.
 */
public class OdpsSourceSplitReader implements SplitReader<RichOdpsRecords, OdpsSourceSplit> {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsSourceSplitReader.class);

    private final OdpsConf odpsConf;
    private final String table;
    /**
     * Only data columns are requested from the tunnel; partition column values are not in the
     * records, and each record carries the partition spec instead.
     */
    private final List<Column> columns = new ArrayList<>();
    private final OdpsCompressOption compressOption;
    private final long retryTimes;
    private final long sleepTimesMs;
    private final long fetchCount;
    private final OdpsModifiedTableOption modifiedTableOption;
    private final Queue<OdpsSourceSplit> splits = new ArrayDeque<>();
    private OdpsSourceSplit currentSplit;
    private RecordReader currentReader;

    public OdpsSourceSplitReader(
            OdpsConf odpsConf,
            String table,
            ODPSColumn[] selectedColumns,
            OdpsCompressOption compressOption,
            long retryTimes,
            long sleepTimesMs,
            long fetchCount,
            OdpsModifiedTableOption modifiedTableOption) {
        this.odpsConf = odpsConf;
        this.table = table;
        for (ODPSColumn column : selectedColumns) {
            if (!column.isPartition()) {
                columns.add(OdpsUtils.getPhysicalColumn(column));
            }
        }
        this.compressOption = compressOption;
        this.retryTimes = retryTimes;
        this.sleepTimesMs = sleepTimesMs;
        this.fetchCount = fetchCount;
        this.modifiedTableOption = modifiedTableOption;
    }

    @Override
    public RecordsWithSplitIds<RichOdpsRecords> fetch() throws IOException {
        RecordsBySplits.Builder<RichOdpsRecords> records = new RecordsBySplits.Builder<>();
        try {
            // With nothing open and nothing queued, fetch returns an empty batch at once.
            if (currentReader == null && !openNextSplit()) {
                return records.build();
            }
        } catch (IOException e) {
            // A failed open has already taken the split off the queue; under SKIP it is reported
            // finished with no records, otherwise the IOException fails the fetch.
            skipOrThrow(e, records);
            return records.build();
        }
        String splitId = currentSplit.splitId();
        // An empty partition string stands for an unpartitioned table and gives a null spec.
        PartitionSpec spec = currentSplit.getPartitionSpec().isEmpty()
                ? null : new PartitionSpec(currentSplit.getPartitionSpec());
        try {
            // A batch stops at fetchCount records even if the split has more; later fetches read
            // the rest from the same reader.
            for (int i = 0; i < fetchCount; i++) {
                Record record = currentReader.read();
                if (record == null) {
                    // A null record ends the split's range, and the split is finished in the same
                    // batch as its last records.
                    finishCurrentSplit(records);
                    break;
                }
                records.add(splitId, new RichOdpsRecords(record, spec));
            }
        } catch (IOException e) {
            // Under SKIP, the records already collected in this batch are still returned and the
            // rest of the split is dropped.
            skipOrThrow(e, records);
        }
        return records.build();
    }

    private boolean openNextSplit() throws IOException {
        currentSplit = splits.poll();
        if (currentSplit == null) {
            return false;
        }
        try {
            // The session is looked up by the split's stored id, and only the split's own row
            // range is read from it.
            currentReader = RetryUtils.executeWithRetry(() -> {
                TableTunnel.DownloadSession session = OdpsMetadataProvider.getDownloadSession(
                        OdpsUtils.createTableTunnel(odpsConf), odpsConf.getProject(), table,
                        currentSplit.getPartitionSpec(), currentSplit.getSessionId());
                return session.openRecordReader(currentSplit.getStartOffset(), currentSplit.getSplitLength(),
                        compressOption.createCompressOption(), columns);
            }, (int) Math.max(1, retryTimes), sleepTimesMs, false);
            return true;
        } catch (Exception e) {
            throw new IOException("Can not read " + currentSplit + " of ODPS table " + table + ".", e);
        }
    }

    private void skipOrThrow(IOException e, RecordsBySplits.Builder<RichOdpsRecords> records) throws IOException {
        // Only SKIP turns a read failure into a finished split; with any other option the
        // exception is rethrown and the fetch fails.
        if (modifiedTableOption != OdpsModifiedTableOption.SKIP) {
            throw e;
        }
        LOG.warn("Skipping the rest of {}: reading it failed.", currentSplit, e);
        finishCurrentSplit(records);
    }

    private void finishCurrentSplit(RecordsBySplits.Builder<RichOdpsRecords> records) throws IOException {
        records.addFinishedSplit(currentSplit.splitId());
        // The reader is null when opening failed, so only a reader that was opened is closed.
        if (currentReader != null) {
            currentReader.close();
        }
        // Clearing the reader makes the next fetch open the next queued split.
        currentReader = null;
    }

    @Override
    public void handleSplitsChanges(SplitsChange<OdpsSourceSplit> splitsChange) {
        splits.addAll(splitsChange.splits());
    }

    @Override
    public void wakeUp() {}

    @Override
    public void close() throws Exception {
        if (currentReader != null) {
            currentReader.close();
        }
    }
}
