package com.alibaba.ververica.connectors.odps.newsource.split;

import java.io.Serializable;
import java.util.Objects;

import org.apache.flink.api.connector.source.SourceSplit;

/**
 * Odps source split.
 * Contains the starting and ending offsets and corresponding Odps session ID of the partition,
 * which are used to read Odps data.
 */
public class OdpsSourceSplit implements SourceSplit, Serializable {
    private static final long serialVersionUID = 1L;

    /** The Odps partition specification. */
    private final String partitionSpec;

    private final long startOffset;
    private final long endOffset;
    /**
     * Empty for splits restored from serializer version 0 data.
     */
    private final String sessionId;

    public OdpsSourceSplit(
            String partitionSpec,
            long offset,
            long endOffset,
            String sessionId) {
        this.partitionSpec = partitionSpec;
        this.startOffset = offset;
        this.endOffset = endOffset;
        this.sessionId = sessionId;
    }

    @Override
    public String splitId() {
        // The id is built from all four fields through toString. Two splits share an id exactly
        // when they are equal, and changing toString changes the ids of restored splits.
        return toString();
    }

    public String getPartitionSpec() {
        return partitionSpec;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    /**
     * Returns the length of this split.
     *
     * @return The difference between the end offset and the start offset.
     */
    public long getSplitLength() {
        // For example, start 100 and end 250 give 150.
        return endOffset - startOffset;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "OdpsSourceSplit{"
            + "partitionSpec='" + partitionSpec + '\''
            + ", startOffset=" + startOffset
            + ", endOffset=" + endOffset
            + ", sessionId=" + sessionId
            + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OdpsSourceSplit that = (OdpsSourceSplit) o;
        return startOffset == that.startOffset
            && endOffset == that.endOffset
            && Objects.equals(partitionSpec, that.partitionSpec)
            && Objects.equals(sessionId, that.sessionId);
    }

    @Override
    public int hashCode() {
        // This hashes the same four fields that equals compares.
        return Objects.hash(partitionSpec, startOffset, endOffset, sessionId);
    }
}
