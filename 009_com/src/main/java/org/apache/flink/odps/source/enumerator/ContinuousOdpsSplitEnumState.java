package org.apache.flink.odps.source.enumerator;

import java.util.List;
import java.util.Set;

import org.apache.flink.odps.source.split.OdpsSourceSplit;

/**
 * The checkpoint of the continuous enumerator: the splits not yet handed to a reader, and the
 * partitions already seen (planned, or passed over at the start), which are never read again.
 */
public class ContinuousOdpsSplitEnumState extends BatchOdpsSplitEnumState {

    private final Set<String> discoveredPartitions;

    public ContinuousOdpsSplitEnumState(List<OdpsSourceSplit> remainingSplits, Set<String> discoveredPartitions) {
        super(remainingSplits);
        this.discoveredPartitions = discoveredPartitions;
    }

    public Set<String> getDiscoveredPartitions() {
        return discoveredPartitions;
    }
}
