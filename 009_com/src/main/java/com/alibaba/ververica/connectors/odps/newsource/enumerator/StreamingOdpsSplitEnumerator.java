/*
 * Hands out ODPS partition row ranges to source readers, one split per request, and finds new
 * partitions on a timer. start schedules discoverPartitions, and its result goes to addPartitions.
 * addPartitions queues unseen partitions and then serves the readers parked in waitingReaders;
 * handleSplitRequest parks a reader and serves it the same way. nextSplit hands out splits given
 * back first, then cuts the head pending partition from currentOffset, and moves that partition to
 * finishedPartitions once its row count is reached.
 */
package com.alibaba.ververica.connectors.odps.newsource.enumerator;

import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;
import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitState;
import com.alibaba.ververica.connectors.odps.util.OdpsMetadataProvider;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.util.FlinkRuntimeException;

/**
 * Reads the partitions from {@code startPartition} on (in partition order), and every {@code
 * discoveryIntervalMs} those added since. Each partition is cut, as readers ask, into as many row
 * ranges as there are readers.
 */
public class StreamingOdpsSplitEnumerator implements SplitEnumerator<OdpsSourceSplit, StreamingOdpsSplitEnumState> {

    private final SplitEnumeratorContext<OdpsSourceSplit> context;
    private final OdpsConf odpsConf;
    private final String table;
    private final String startPartition;
    private final long discoveryIntervalMs;
    private final Queue<OdpsSourceSplitState> pendingSplits;
    private final Queue<String> pendingPartitions;
    private final Set<String> finishedPartitions;
    /**
     * Row offset in the head of pendingPartitions up to which splits have been cut; it is reset to
     * 0 whenever that head moves to finishedPartitions.
     */
    private long currentOffset;
    /**
     * Subtasks that asked for a split and have not got one yet; the linked set keeps request order
     * and merges repeated requests from one subtask.
     */
    private final Set<Integer> waitingReaders = new LinkedHashSet<>();

    public StreamingOdpsSplitEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context,
            OdpsConf odpsConf,
            String table,
            String startPartition,
            List<String> partitions,
            long discoveryIntervalMs,
            @Nullable StreamingOdpsSplitEnumState restoredState) {
        this.context = context;
        this.odpsConf = odpsConf;
        this.table = table;
        // The start partition is parsed and written back out as a string because discovery selects
        // partitions by comparing plain strings with it.
        this.startPartition = OdpsUtils.partitionSpecToString(new PartitionSpec(startPartition));
        this.discoveryIntervalMs = discoveryIntervalMs;
        if (restoredState == null) {
            this.pendingSplits = new ArrayDeque<>();
            // Only a fresh start queues the given partitions; on restore the checkpointed queues
            // and offset are used and this list is ignored.
            this.pendingPartitions = new ArrayDeque<>(partitions);
            this.finishedPartitions = new HashSet<>();
        } else {
            this.pendingSplits = restoredState.getPendingSplits();
            this.pendingPartitions = restoredState.getPendingPartitions();
            this.finishedPartitions = restoredState.getFinishedPartitions();
            this.currentOffset = restoredState.getCurrentOffset();
        }
    }

    @Override
    public void start() {
        // Discovery runs at once (delay 0) and then every discoveryIntervalMs. The listing runs on
        // a worker thread and addPartitions runs on the coordinator thread, so it does not race
        // the other enumerator callbacks.
        context.callAsync(this::discoverPartitions, this::addPartitions, 0, discoveryIntervalMs);
    }

    /** The partitions from startPartition on that are neither pending nor finished, in order. */
    private List<String> discoverPartitions() throws Exception {
        // The comparison and the sort are lexicographic on the partition strings, so "ds=9" sorts
        // after "ds=10"; names ending in ".done" are dropped.
        return OdpsMetadataProvider.getAllPartitions(odpsConf, table, null, false, true).stream()
                .filter(p -> p.compareTo(startPartition) >= 0 && !p.endsWith(".done"))
                .sorted()
                .collect(Collectors.toList());
    }

    private void addPartitions(List<String> partitions, Throwable error) {
        if (error != null) {
            // A failed listing is rethrown here rather than being ignored until the next round.
            throw new FlinkRuntimeException("Can not list the partitions of ODPS table " + table + ".", error);
        }
        for (String partition : partitions) {
            // Each discovery lists every partition again, so this check is what stops a partition
            // from being queued twice.
            if (!finishedPartitions.contains(partition) && !pendingPartitions.contains(partition)) {
                pendingPartitions.add(partition);
            }
        }
        assignWaitingReaders();
    }

    private void assignWaitingReaders() {
        // Iterates over a copy because served readers are removed from the set inside the loop. As
        // soon as no split is left, the remaining readers stay waiting in their order.
        for (Integer reader : waitingReaders.toArray(new Integer[0])) {
            OdpsSourceSplit split = nextSplit();
            if (split == null) {
                return;
            }
            waitingReaders.remove(reader);
            context.assignSplit(split, reader);
        }
    }

    /** The next split: one given back, else the next range of the head pending partition. */
    private OdpsSourceSplit nextSplit() {
        if (!pendingSplits.isEmpty()) {
            // Splits given back are handed out before any new range is cut, and each resumes from
            // the offset its state holds.
            return pendingSplits.poll().toOdpsSourceSplit();
        }
        while (!pendingPartitions.isEmpty()) {
            String partition = pendingPartitions.peek();
            TableTunnel.DownloadSession session = OdpsMetadataProvider.getDownloadSession(
                    OdpsUtils.createTableTunnel(odpsConf), odpsConf.getProject(), table, partition);
            long count = session.getRecordCount();
            if (currentOffset < count) {
                // The range size is the ceiling of count over parallelism, at least 1: 10 rows and
                // 4 readers give [0,3), [3,6), [6,9) and [9,10).
                long perSplit = Math.max(1, (count + context.currentParallelism() - 1) / context.currentParallelism());
                long end = Math.min(count, currentOffset + perSplit);
                // The split carries the id of the download session obtained in this call, and the
                // reader opens its range through that session.
                OdpsSourceSplit split = new OdpsSourceSplit(partition, currentOffset, end, session.getId());
                currentOffset = end;
                return split;
            }
            // Reached only once the head partition is fully cut or has no rows, so an empty
            // partition is finished without producing a split.
            finishedPartitions.add(pendingPartitions.poll());
            currentOffset = 0;
        }
        return null;
    }

    @Override
    public void handleSplitRequest(int subtaskId, @Nullable String requesterHostname) {
        waitingReaders.add(subtaskId);
        assignWaitingReaders();
    }

    @Override
    public void addSplitsBack(List<OdpsSourceSplit> splits, int subtaskId) {
        // Given-back splits are not assigned here; they wait in pendingSplits until the next
        // request.
        splits.forEach(split -> pendingSplits.add(new OdpsSourceSplitState(split)));
    }

    @Override
    public void addReader(int subtaskId) {
        // readers ask for splits themselves
    }

    @Override
    public StreamingOdpsSplitEnumState snapshotState(long checkpointId) {
        // currentOffset is saved with the queues, so a restore keeps cutting the head partition
        // where it stopped instead of from row 0.
        return new StreamingOdpsSplitEnumState(pendingSplits, pendingPartitions, finishedPartitions, currentOffset);
    }

    @Override
    public void close() {}
}
