package org.apache.flink.agents.runtime.lifecycle;

import org.apache.flink.agents.api.trace.TraceRecord;

/** Listener for receiving component execution reports. */
@FunctionalInterface
public interface ComponentExecutionListener {
    /** Called when an execution report is emitted. */
    void onExecutionReported(TraceRecord traceRecord);
}
