package org.apache.flink.agents.api.metrics;

import org.apache.flink.metrics.Counter;

/** Metric group of an agent, an action or a resource. */
public interface FlinkAgentsMetricGroup {
    /** The child group for key and value, e.g. ("model", "gpt") under a resource's group. */
    FlinkAgentsMetricGroup getSubGroup(String key, String value);

    /** The counter of this name, created on first use. */
    Counter getCounter(String name);
}
