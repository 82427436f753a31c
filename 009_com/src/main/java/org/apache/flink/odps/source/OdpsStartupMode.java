package org.apache.flink.odps.source;

/** Which partitions the continuous source reads besides those added while it runs. */
public enum OdpsStartupMode {
    /** The given partitions first, then each partition added later. */
    EARLIEST,
    /** Only the partitions added after the source started. */
    LATEST
}
