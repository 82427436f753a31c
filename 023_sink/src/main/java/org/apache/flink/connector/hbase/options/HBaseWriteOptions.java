package org.apache.flink.connector.hbase.options;

import java.io.Serializable;
import java.util.Objects;

/**
 * Write options of the HBase table sink: whether null fields are left out of a Put, whether
 * buffered mutations are kept in checkpoints, and the TTL of written cells (0: none).
 */
public class HBaseWriteOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean ignoreNullValue;
    private final boolean bufferSnapshotEnabled;
    private final long writeTtlMs;

    public HBaseWriteOptions(boolean ignoreNullValue, boolean bufferSnapshotEnabled, long writeTtlMs) {
        this.ignoreNullValue = ignoreNullValue;
        this.bufferSnapshotEnabled = bufferSnapshotEnabled;
        this.writeTtlMs = writeTtlMs;
    }

    public boolean isIgnoreNullValue() {
        return ignoreNullValue;
    }

    public boolean isBufferSnapshotEnabled() {
        return bufferSnapshotEnabled;
    }

    public long getWriteTtlMs() {
        return writeTtlMs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HBaseWriteOptions)) {
            return false;
        }
        HBaseWriteOptions that = (HBaseWriteOptions) o;
        return ignoreNullValue == that.ignoreNullValue
                && bufferSnapshotEnabled == that.bufferSnapshotEnabled
                && writeTtlMs == that.writeTtlMs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ignoreNullValue, bufferSnapshotEnabled, writeTtlMs);
    }
}
