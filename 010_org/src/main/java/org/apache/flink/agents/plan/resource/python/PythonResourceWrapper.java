package org.apache.flink.agents.plan.resource.python;

import java.util.Map;

import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;

/** A Java resource that wraps a Python object. */
public interface PythonResourceWrapper {
    Object getPythonResource();

    PythonResourceAdapter getPythonResourceAdapter();

    /** Hands the metric group to the Python object, so its metrics land in the same group. */
    default void setPythonResourceMetricGroup(FlinkAgentsMetricGroup metricGroup) {
        getPythonResourceAdapter()
                .callMethod(
                        getPythonResource(),
                        "set_metric_group",
                        Map.of("metric_group", metricGroup));
    }
}
