/*
 * Drives a continuous read. start lists the partitions once synchronously unless restored, then
 * schedules listPartitions periodically, and each result goes through addPartitions. addPartitions
 * plans the partitions not seen before into pendingSplits and then calls assignSplits. heldSplits
 * counts the splits each requesting reader holds, and assignSplits hands pending splits to readers
 * in the order they first asked until each holds splitMaxPerTask. discoveredPartitions is updated
 * by every listing and saved in every checkpoint, which keeps a partition from being planned
 * twice.
 */
package org.apache.flink.odps.source.enumerator;

import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.flink.api.connector.source.SplitEnumerator;
import org.apache.flink.api.connector.source.SplitEnumeratorContext;
import org.apache.flink.odps.source.OdpsSplitStrategy;
import org.apache.flink.odps.source.OdpsStartupMode;
import org.apache.flink.odps.source.split.OdpsSourceSplit;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.IncrementalOptions;
import org.apache.flink.util.FlinkRuntimeException;

/**
 * Lists the table's partitions at the start and every {@code discoveryInterval} ms, and plans one
 * Storage-API read session over the partitions not seen before. At the start these are the pruned
 * partitions ({@link OdpsStartupMode#EARLIEST}; the whole table once if it is not partitioned) or
 * none ({@link OdpsStartupMode#LATEST}); the other partitions that exist then are passed over.
 * Each reader holds at most {@code splitMaxPerTask} splits: it asks when it starts and each time
 * it finishes one.
 */
public class ContinuousOdpsEnumerator implements SplitEnumerator<OdpsSourceSplit, ContinuousOdpsSplitEnumState> {

    private final SplitEnumeratorContext<OdpsSourceSplit> context;
    private final OdpsConf odpsConf;
    private final TableIdentifier table;
    private final List<String> columns;
    private final List<String> partitionColumns;
    private final List<String> prunedPartitions;
    private final OdpsSplitStrategy splitStrategy;
    private final long splitByteSize;
    /**
     * Cap on the splits handed to one reader that it has not yet reported finished.
     */
    private final int splitMaxPerTask;
    /**
     * Period of the partition listing in ms, also used as its initial delay.
     */
    private final long discoveryInterval;
    private final OdpsStartupMode startupMode;
    /**
     * Planned splits not yet assigned, in planning order; filled from the checkpoint on restore.
     */
    private final Deque<OdpsSourceSplit> pendingSplits;
    /** Null until the first listing. */
    private Set<String> discoveredPartitions;
    /** The number of splits each reader that asked holds. */
    private final Map<Integer, Integer> heldSplits = new LinkedHashMap<>();

    public ContinuousOdpsEnumerator(
            SplitEnumeratorContext<OdpsSourceSplit> context,
            OdpsConf odpsConf,
            TableIdentifier table,
            List<String> columns,
            List<String> partitionColumns,
            List<String> prunedPartitions,
            OdpsSplitStrategy splitStrategy,
            long splitByteSize,
            int splitMaxPerTask,
            long discoveryInterval,
            OdpsStartupMode startupMode,
            IncrementalOptions incrementalOptions,
            @Nullable ContinuousOdpsSplitEnumState restoredState) {
        this.context = context;
        this.odpsConf = odpsConf;
        this.table = table;
        this.columns = columns;
        this.partitionColumns = partitionColumns;
        this.prunedPartitions = prunedPartitions;
        this.splitStrategy = splitStrategy;
        this.splitByteSize = splitByteSize;
        this.splitMaxPerTask = splitMaxPerTask;
        this.discoveryInterval = discoveryInterval;
        this.startupMode = startupMode;
        if (restoredState == null) {
            this.pendingSplits = new ArrayDeque<>();
        } else {
            this.pendingSplits = new ArrayDeque<>(restoredState.getRemainingSplits());
            // A restored set makes start skip the initial listing, so the startup mode no longer
            // applies.
            this.discoveredPartitions = new HashSet<>(restoredState.getDiscoveredPartitions());
        }
    }

    @Override
    public void start() {
        // Only a fresh start lists synchronously, so the first plan exists before the first
        // scheduled listing. A listing error is passed on in the same way the async callback
        // receives it.
        if (discoveredPartitions == null) {
            List<String> partitions = null;
            Exception error = null;
            try {
                partitions = listPartitions();
            } catch (Exception e) {
                error = e;
            }
            addPartitions(partitions, error);
        }
        // Both the delay and the period are discoveryInterval, so the first async listing comes
        // one interval after start.
        context.callAsync(this::listPartitions, this::addPartitions, discoveryInterval, discoveryInterval);
    }

    /** The table's partitions ("k=v,k2=v2", no ".done" flags), or null if it is not partitioned. */
    private List<String> listPartitions() throws Exception {
        // Looks the table up by project and name only; the identifier's schema is not passed.
        Table odpsTable = OdpsUtils.initOdps(odpsConf).tables().get(table.getProject(), table.getTable());
        // Null, not an empty list, marks an unpartitioned table, and addPartitions branches on it.
        if (!odpsTable.isPartitioned()) {
            return null;
        }
        return odpsTable.getPartitions().stream()
                .filter(partition -> !OdpsUtils.isDoneFlagPartition(partition))
                .map(partition -> OdpsUtils.partitionSpecToString(partition.getPartitionSpec()))
                .collect(Collectors.toList());
    }

    private void addPartitions(@Nullable List<String> partitions, @Nullable Throwable error) {
        if (error != null) {
            // A failed listing, whether at start or later, is rethrown unchecked.
            throw new FlinkRuntimeException("Can not list the partitions of ODPS table " + table + ".", error);
        }
        List<String> toRead = new ArrayList<>();
        boolean first = discoveredPartitions == null;
        if (first) {
            discoveredPartitions = new HashSet<>();
            if (startupMode == OdpsStartupMode.EARLIEST) {
                // EARLIEST queues the pruned partitions. In both modes every partition listed on
                // the first call is then recorded as discovered without being read.
                toRead.addAll(prunedPartitions);
                discoveredPartitions.addAll(prunedPartitions);
            }
        }
        if (partitions == null) {
            // not partitioned: the whole table, once, at the start
            if (first && startupMode == OdpsStartupMode.EARLIEST) {
                pendingSplits.addAll(plan(Collections.emptyList()));
            }
        } else {
            for (String partition : partitions) {
                // Example: EARLIEST with pruned [p1] and a first listing [p1, p2] reads only p1
                // and marks p2 as seen; a later listing [p1, p2, p3] reads just p3.
                if (discoveredPartitions.add(partition) && !first) {
                    toRead.add(partition);
                }
            }
            // When nothing is new, no plan is made, so quiet listings open no read session.
            if (!toRead.isEmpty()) {
                pendingSplits.addAll(plan(toRead));
            }
        }
        // Runs after every listing so newly planned splits reach readers with free capacity.
        assignSplits();
    }

    private List<OdpsSourceSplit> plan(List<String> partitions) {
        return BatchOdpsSplitEnumerator.planSplits(
                context, odpsConf, table, columns, partitionColumns, partitions, splitStrategy, splitByteSize);
    }

    private void assignSplits() {
        for (Map.Entry<Integer, Integer> reader : heldSplits.entrySet()) {
            // Readers are served in the order they first asked, since heldSplits is a
            // LinkedHashMap; an earlier reader is filled up to the cap before a later one gets
            // any.
            while (reader.getValue() < splitMaxPerTask && !pendingSplits.isEmpty()) {
                context.assignSplit(pendingSplits.poll(), reader.getKey());
                reader.setValue(reader.getValue() + 1);
            }
        }
    }

    @Override
    public void handleSplitRequest(int subtaskId, @Nullable String requesterHostname) {
        // the first request of a reader comes at its start, each later one after a finished split
        heldSplits.put(subtaskId, Math.max(0, heldSplits.getOrDefault(subtaskId, 1) - 1));
        assignSplits();
    }

    @Override
    public void addSplitsBack(List<OdpsSourceSplit> splits, int subtaskId) {
        // Dropping the reader's count stops assignments to it until it asks again. Iterating in
        // reverse with addFirst puts the splits back ahead of older pending splits in their
        // original order.
        heldSplits.remove(subtaskId);
        for (int i = splits.size() - 1; i >= 0; i--) {
            pendingSplits.addFirst(splits.get(i));
        }
    }

    @Override
    public void addReader(int subtaskId) {
        // readers ask for splits themselves
    }

    @Override
    public ContinuousOdpsSplitEnumState snapshotState(long checkpointId) {
        // Copies both collections so later assignments and discoveries do not change the
        // checkpoint.
        return new ContinuousOdpsSplitEnumState(new ArrayList<>(pendingSplits), new HashSet<>(discoveredPartitions));
    }

    @Override
    public void close() {}
}
