package org.apache.flink.agents.runtime.metrics;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.trace.TraceContext;

/** Records execution metrics for one kind of entity. */
interface ExecutionMetricRecorder {

    /**
     * Two outcomes only; a failed execution is recorded like a successful one, optionally with a
     * duration.
     */
    enum Outcome {
        SUCCEEDED,
        FAILED
    }

    String entityType();

    /** Records one execution with its outcome and optional duration. */
    void record(
            final FlinkAgentsMetricGroupImpl metricGroup,
            final TraceContext context,
            final Outcome outcome,
            @Nullable final Long durationMs);
}
