/*
 * Produces and hands out the splits of a bounded ODPS read, keeping every unassigned split in the
 * queues list, which is both its working state and its checkpoint. start either reuses restored
 * queues, folding them onto the current parallelism, or opens one tunnel download session per
 * partition and cuts its records into ranges. Readers then pull splits through handleSplitRequest.
 * Splits from a failed reader go back to the head of its queue, and snapshotState returns the
 * queues as they stand.
 */
package com.alibaba.ververica.connectors.odps.newsource.enumerator;

import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.util.OdpsMetadataProvider;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.odps.source.OdpsSplitStrategy;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;

/**
 * Cuts each partition (or the table) into row ranges in one download session each, and hands
 * them to the readers that ask: from one shared pool with {@code dynamicLoadBalance}, else range i
 * goes to reader i modulo the parallelism. A partition is cut into as many ranges as readers
 * (ROW_OFFSET, the default), by {@code splitSize} bytes (BYTE_SIZE), or not at all (BUCKET).
 */
public class BatchOdpsSplitEnumerator implements SplitEnumerator<OdpsSourceSplit, BatchOdpsSplitEnumState> {

    private final SplitEnumeratorContext<OdpsSourceSplit> context;
    private final OdpsConf odpsConf;
    private final String table;
    private final List<String> partitions;
    private final boolean dynamicLoadBalance;
    private final OdpsSplitStrategy splitStrategy;
    private final long splitSizeInBytes;
    private List<LinkedList<OdpsSourceSplit>> queues;

    public BatchOdpsSplitEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context,
            OdpsConf odpsConf,
            String table,
            boolean isPartitionedTable,
            List<String> partitions,
            boolean dynamicLoadBalance,
            OdpsSplitStrategy splitStrategy,
            long splitSizeInBytes,
            @Nullable BatchOdpsSplitEnumState restoredState) {
        this.context = context;
        this.odpsConf = odpsConf;
        this.table = table;
        // A non-partitioned table is read as one partition with an empty name; pieces uses that
        // empty name to ask for the table size instead of a partition size.
        this.partitions = isPartitionedTable ? partitions : Collections.singletonList("");
        this.dynamicLoadBalance = dynamicLoadBalance;
        this.splitStrategy = splitStrategy == null ? OdpsSplitStrategy.ROW_OFFSET : splitStrategy;
        this.splitSizeInBytes = splitSizeInBytes;
        this.queues = restoredState == null ? null : restoredState.getAssignedSplits();
    }

    @Override
    public void start() {
        if (queues != null) {
            int parallelism = context.currentParallelism();
            if (queues.size() > parallelism) {
                // Fold example: 5 restored queues and parallelism 3 keep queues 0 to 2, append
                // queue 3 to 0 and queue 4 to 1. With fewer queues than readers nothing is folded,
                // and queueOf then maps reader ids by modulo.
                List<LinkedList<OdpsSourceSplit>> folded = new ArrayList<>(queues.subList(0, parallelism));
                for (int i = parallelism; i < queues.size(); i++) {
                    folded.get(i % parallelism).addAll(queues.get(i));
                }
                queues = folded;
            }
            return;
        }
        int queueCount = dynamicLoadBalance ? 1 : context.currentParallelism();
        queues = new ArrayList<>();
        for (int i = 0; i < queueCount; i++) {
            queues.add(new LinkedList<>());
        }
        TableTunnel tunnel = OdpsUtils.createTableTunnel(odpsConf);
        int splitCount = 0;
        for (String partition : partitions) {
            TableTunnel.DownloadSession session =
                    OdpsMetadataProvider.createDownloadSession(tunnel, odpsConf.getProject(), table, partition);
            long count = session.getRecordCount();
            // Ceiling division: 10 records in 4 pieces gives 3 per split, so the ranges are [0,3),
            // [3,6), [6,9), [9,10). The max keeps the step at 1 or more so the loop ends, and an
            // empty partition yields no split.
            long perSplit = Math.max(1, (count + pieces(partition) - 1) / pieces(partition));
            for (long start = 0; start < count; start += perSplit) {
                // splitCount runs across all partitions, so ranges are spread round-robin over the
                // queues and not restarted per partition.
                queues.get(splitCount++ % queueCount).add(
                        new OdpsSourceSplit(partition, start, Math.min(count, start + perSplit), session.getId()));
            }
        }
    }

    private long pieces(String partition) {
        switch (splitStrategy) {
            case BYTE_SIZE:
                long bytes = partition.isEmpty()
                        ? OdpsUtils.getTableSize(odpsConf, table)
                        : OdpsUtils.getPartitionsTotalSize(odpsConf, table, new String[] {partition});
                // Ceiling of bytes over split size, at least 1: 250 bytes with 100-byte splits
                // gives 3 pieces. BYTE_SIZE needs a positive splitSizeInBytes, since it divides by
                // it.
                return Math.max(1, (bytes + splitSizeInBytes - 1) / splitSizeInBytes);
            case BUCKET:
                return 1;
            default:
                return context.currentParallelism();
        }
    }

    private LinkedList<OdpsSourceSplit> queueOf(int subtaskId) {
        return queues.get(subtaskId % queues.size());
    }

    @Override
    public void handleSplitRequest(int subtaskId, @Nullable String requesterHostname) {
        OdpsSourceSplit split = queueOf(subtaskId).poll();
        if (split == null) {
            context.signalNoMoreSplits(subtaskId);
        } else {
            context.assignSplit(split, subtaskId);
        }
    }

    @Override
    public void addSplitsBack(List<OdpsSourceSplit> splits, int subtaskId) {
        // Returned splits go to the head, so they are handed out again before any split not yet
        // assigned.
        queueOf(subtaskId).addAll(0, splits);
    }

    @Override
    public void addReader(int subtaskId) {
        // readers ask for splits themselves
    }

    @Override
    public BatchOdpsSplitEnumState snapshotState(long checkpointId) {
        // Before start no queues exist yet, so an empty list is saved.
        return new BatchOdpsSplitEnumState(queues == null ? new ArrayList<>() : queues);
    }

    @Override
    public void close() {}
}
