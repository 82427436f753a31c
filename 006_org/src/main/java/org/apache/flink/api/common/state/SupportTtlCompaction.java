package org.apache.flink.api.common.state;

import org.apache.flink.annotation.PublicEvolving;

/**
 * Extending this interface so as to support Ttl(time-to-live) state compaction.
 */
@PublicEvolving
public interface SupportTtlCompaction {
    /**
     * Marks the start of a TTL compaction and is paired with finishCompaction().
     */
    void startCompaction();

    void finishCompaction();
}
