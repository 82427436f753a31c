package com.alibaba.ververica.connectors.odps.newsource.split;

/** A split being read: the split plus the offset of the next row to read. */
public class OdpsSourceSplitState extends OdpsSourceSplit {

    private static final long serialVersionUID = 1L;

    private long currentOffset;

    public OdpsSourceSplitState(OdpsSourceSplit split) {
        super(split.getPartitionSpec(), split.getStartOffset(), split.getEndOffset(), split.getSessionId());
        this.currentOffset = split.getStartOffset();
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }

    /** The rows still to read, as a split. */
    public OdpsSourceSplit toOdpsSourceSplit() {
        return new OdpsSourceSplit(getPartitionSpec(), currentOffset, getEndOffset(), getSessionId());
    }
}
