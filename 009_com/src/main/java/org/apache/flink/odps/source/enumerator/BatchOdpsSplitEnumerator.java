/*
 * Plans splits once, either from a restored checkpoint in the constructor or from a fresh read
 * session in start, and spreads them into queues through distribute. Readers pull splits:
 * handleSplitRequest takes the next split from the requester's queue, or signals no more splits
 * when that queue is empty. Returned splits go back to the front of a queue. snapshotState gathers
 * all queues into one list, so a restore redistributes them for the parallelism at that time.
 * planSplits is static and is also used by the continuous enumerator.
 */
package org.apache.flink.odps.source.enumerator;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.odps.source.OdpsSplitStrategy;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.IncrementalOptions;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.TableBatchReadSession;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.TableReadSessionBuilder;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.split.InputSplit;
import org.apache.flink.util.FlinkRuntimeException;

/**
 * Plans one Storage-API read session over the pruned partitions and hands its splits to the
 * readers that ask: from one shared pool with {@code dynamicLoadBalance}, else split i goes to
 * reader i modulo the parallelism.
 */
public class BatchOdpsSplitEnumerator implements SplitEnumerator<OdpsSourceSplit, BatchOdpsSplitEnumState> {

    private final SplitEnumeratorContext<OdpsSourceSplit> context;
    private final OdpsConf odpsConf;
    private final TableIdentifier table;
    private final List<String> columns;
    private final List<String> partitionColumns;
    private final List<String> partitions;
    private final boolean dynamicLoadBalance;
    private final OdpsSplitStrategy splitStrategy;
    /**
     * Target split size in bytes, passed to splitStrategy.init.
     */
    private final long splitByteSize;
    /** One pool with dynamic load balance, else one queue per reader; null until planned. */
    private List<Deque<OdpsSourceSplit>> queues;

    public BatchOdpsSplitEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context,
            OdpsConf odpsConf,
            TableIdentifier table,
            List<String> columns,
            List<String> partitionColumns,
            List<String> partitions,
            boolean dynamicLoadBalance,
            OdpsSplitStrategy splitStrategy,
            long splitByteSize,
            IncrementalOptions incrementalOptions) {
        // Fresh start with no restored state, so the splits are planned later in start.
        this(context, odpsConf, table, columns, partitionColumns, partitions, null, dynamicLoadBalance,
                splitStrategy, splitByteSize, incrementalOptions);
    }

    public BatchOdpsSplitEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context,
            OdpsConf odpsConf,
            TableIdentifier table,
            List<String> columns,
            List<String> partitionColumns,
            List<String> partitions,
            @Nullable BatchOdpsSplitEnumState restoredState,
            boolean dynamicLoadBalance,
            OdpsSplitStrategy splitStrategy,
            long splitByteSize,
            IncrementalOptions incrementalOptions) {
        this.context = context;
        this.odpsConf = odpsConf;
        this.table = table;
        this.columns = columns;
        this.partitionColumns = partitionColumns;
        this.partitions = partitions;
        this.dynamicLoadBalance = dynamicLoadBalance;
        this.splitStrategy = splitStrategy;
        this.splitByteSize = splitByteSize;
        // A restored checkpoint fills the queues here, which makes start skip planning.
        if (restoredState != null) {
            distribute(restoredState.getRemainingSplits());
        }
    }

    @Override
    public void start() {
        // Queues already exist only after a restore; planning again would hand out splits a second
        // time.
        if (queues != null) {
            return;
        }
        distribute(planSplits(context, odpsConf, table, columns, partitionColumns, partitions, splitStrategy,
                splitByteSize));
    }

    /** One read session over the partitions (the whole table if none), cut into splits. */
    static List<OdpsSourceSplit> planSplits(
            SplitEnumeratorContext<OdpsSourceSplit> context,
            OdpsConf odpsConf,
            TableIdentifier table,
            List<String> columns,
            List<String> partitionColumns,
            List<String> partitions,
            OdpsSplitStrategy splitStrategy,
            long splitByteSize) {
        // Each split keeps a reference to the session it came from, so splits of one call share
        // one read session.
        try {
            TableBatchReadSession session = new TableReadSessionBuilder()
                    .identifier(table)
                    .requiredDataColumns(columns)
                    .requiredPartitionColumns(partitionColumns)
                    .requiredPartitions(partitions.stream().map(PartitionSpec::new).collect(Collectors.toList()))
                    .withSplitOptions(splitStrategy.init(splitByteSize).build())
                    .withSettings(OdpsUtils.getEnvironmentSettings(odpsConf))
                    .buildBatchReadSession();
            // The strategy first takes splits from the session's assigner, then postProcessSplits
            // may change the list using the enumerator context, before each split is paired with
            // the session.
            InputSplit[] inputSplits = splitStrategy.getSplits(session.getInputSplitAssigner());
            List<OdpsSourceSplit> splits = new ArrayList<>();
            for (InputSplit inputSplit : splitStrategy.postProcessSplits(inputSplits, context)) {
                splits.add(new OdpsSourceSplit(session, inputSplit));
            }
            return splits;
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so it leaves start as a runtime
            // exception.
            throw new FlinkRuntimeException("Can not plan the read of ODPS table " + table + ".", e);
        }
    }

    private void distribute(List<OdpsSourceSplit> splits) {
        // Example: 5 splits at parallelism 2 give queue 0 the splits 0, 2 and 4 and queue 1 the
        // splits 1 and 3; with dynamic balance all 5 share queue 0.
        int queueCount = dynamicLoadBalance ? 1 : context.currentParallelism();
        queues = new ArrayList<>();
        for (int i = 0; i < queueCount; i++) {
            queues.add(new ArrayDeque<>());
        }
        for (int i = 0; i < splits.size(); i++) {
            queues.get(i % queueCount).add(splits.get(i));
        }
    }

    private Deque<OdpsSourceSplit> queueOf(int subtaskId) {
        // The modulo keeps a subtask id in range when the parallelism differs from the queue
        // count, for example after a restore; subtask 3 with 2 queues uses queue 1.
        return queues.get(dynamicLoadBalance ? 0 : subtaskId % queues.size());
    }

    @Override
    public void handleSplitRequest(int subtaskId, @Nullable String requesterHostname) {
        OdpsSourceSplit split = queueOf(subtaskId).poll();
        if (split == null) {
            // An empty queue ends that reader, even while another reader's queue still holds
            // splits.
            context.signalNoMoreSplits(subtaskId);
        } else {
            context.assignSplit(split, subtaskId);
        }
    }

    @Override
    public void addSplitsBack(List<OdpsSourceSplit> splits, int subtaskId) {
        // Returned splits go to the front of the reader's queue, or of the shared pool, so they
        // are handed out next; adding each one first reverses their order.
        splits.forEach(queueOf(subtaskId)::addFirst);
    }

    @Override
    public void addReader(int subtaskId) {
        // readers ask for splits themselves
    }

    @Override
    public BatchOdpsSplitEnumState snapshotState(long checkpointId) {
        List<OdpsSourceSplit> remaining = new ArrayList<>();
        // Before planning there are no queues, and the snapshot holds no splits.
        if (queues != null) {
            queues.forEach(remaining::addAll);
        }
        return new BatchOdpsSplitEnumState(remaining);
    }

    @Override
    public void close() {}
}
