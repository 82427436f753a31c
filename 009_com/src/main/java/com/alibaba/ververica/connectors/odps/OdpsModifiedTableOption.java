package com.alibaba.ververica.connectors.odps;

/** What a source does when a partition it reads is modified meanwhile. */
public enum OdpsModifiedTableOption {
    /** Fail (the job fails over and reads again). */
    NONE,
    /** Skip the rest of the modified partition's split. */
    SKIP
}
