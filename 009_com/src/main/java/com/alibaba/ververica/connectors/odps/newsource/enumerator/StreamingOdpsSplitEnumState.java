package com.alibaba.ververica.connectors.odps.newsource.enumerator;

import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplitState;

import java.util.Queue;
import java.util.Set;

/**
 * The checkpoint of the streaming enumerator: splits waiting for a reader, discovered partitions
 * not yet fully cut into splits (the head one cut up to {@code currentOffset}), and the partitions
 * done with.
 */
public class StreamingOdpsSplitEnumState {

    private final Queue<OdpsSourceSplitState> pendingSplits;
    private final Queue<String> pendingPartitions;
    private final Set<String> finishedPartitions;
    private final long currentOffset;

    public StreamingOdpsSplitEnumState(
            Queue<OdpsSourceSplitState> pendingSplits,
            Queue<String> pendingPartitions,
            Set<String> finishedPartitions,
            long currentOffset) {
        this.pendingSplits = pendingSplits;
        this.pendingPartitions = pendingPartitions;
        this.finishedPartitions = finishedPartitions;
        this.currentOffset = currentOffset;
    }

    public Queue<OdpsSourceSplitState> getPendingSplits() {
        return pendingSplits;
    }

    public Queue<String> getPendingPartitions() {
        return pendingPartitions;
    }

    public Set<String> getFinishedPartitions() {
        return finishedPartitions;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }
}
