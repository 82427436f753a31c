package com.raldero.config;

import java.io.Serializable;

/**
 * What the sink does when a batch fails.
 *
 * <ul>
 *   <li>{@link #DROP_BATCH} — discard the batch.
 *   <li>{@link #STOP_FLINK} — stop the Flink job.
 * </ul>
 */
public enum BatchFailureStrategy implements Serializable {
    /**
     * Enum constants serialize by name, so renaming or removing one breaks restoring saved values.
     */
    DROP_BATCH,

    STOP_FLINK
}
