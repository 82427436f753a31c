package com.alibaba.ververica.connectors.odps.newsource.enumerator;

import com.alibaba.ververica.connectors.odps.newsource.split.OdpsSourceSplit;

import java.util.LinkedList;
import java.util.List;

/**
 * The checkpoint of the batch enumerator: per reader (one shared pool with dynamic load balance)
 * the splits not yet handed out.
 */
public class BatchOdpsSplitEnumState {

    private final List<LinkedList<OdpsSourceSplit>> assignedSplits;

    public BatchOdpsSplitEnumState(List<LinkedList<OdpsSourceSplit>> assignedSplits) {
        this.assignedSplits = assignedSplits;
    }

    public List<LinkedList<OdpsSourceSplit>> getAssignedSplits() {
        return assignedSplits;
    }
}
