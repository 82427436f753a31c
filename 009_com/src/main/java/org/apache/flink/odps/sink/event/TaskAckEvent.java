package org.apache.flink.odps.sink.event;

import org.apache.flink.runtime.operators.coordination.CoordinationResponse;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;

/**
 * From the write coordinator to a write task: the session id of a partition it asked for, or
 * whether the writes it reported are committed.
 */
public class TaskAckEvent implements OperatorEvent, CoordinationResponse {

    private static final long serialVersionUID = 1L;

    private final String partition;
    private final String sessionId;
    private final boolean committed;

    public TaskAckEvent(String partition, String sessionId, boolean committed) {
        this.partition = partition;
        this.sessionId = sessionId;
        this.committed = committed;
    }

    public String getPartition() {
        return partition;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isCommitted() {
        return committed;
    }

    @Override
    public String toString() {
        return "TaskAckEvent{partition=" + partition + ", session=" + sessionId + ", committed=" + committed + "}";
    }
}
