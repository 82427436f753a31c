package org.apache.flink.agents.runtime.subagent;

/** Sub-agent calls of one action task that were submitted and are neither done nor cancelled. */
public interface PendingSubagentCallRegistry {
    void trackPendingSubagentCall(String identity);

    void untrackPendingSubagentCall(String identity);
}
