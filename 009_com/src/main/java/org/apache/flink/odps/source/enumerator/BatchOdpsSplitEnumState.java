package org.apache.flink.odps.source.enumerator;

import java.util.List;

import org.apache.flink.odps.source.split.OdpsSourceSplit;

/** The checkpoint of the batch enumerator: the splits not yet handed to a reader. */
public class BatchOdpsSplitEnumState {

    private final List<OdpsSourceSplit> remainingSplits;

    public BatchOdpsSplitEnumState(List<OdpsSourceSplit> remainingSplits) {
        this.remainingSplits = remainingSplits;
    }

    public List<OdpsSourceSplit> getRemainingSplits() {
        return remainingSplits;
    }
}
