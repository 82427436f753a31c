package org.apache.flink.agents.runtime.metrics;

import java.util.HashMap;
import java.util.Map;

import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;
import org.apache.flink.metrics.Counter;
import org.apache.flink.metrics.MetricGroup;

/** An agent metric group on a Flink metric group; sub-groups and counters are made once. */
public final class FlinkAgentsMetricGroupImpl implements FlinkAgentsMetricGroup {
    private final MetricGroup group;
    private final Map<String, FlinkAgentsMetricGroupImpl> subGroups = new HashMap<>();
    private final Map<String, Counter> counters = new HashMap<>();

    public FlinkAgentsMetricGroupImpl(MetricGroup group) {
        this.group = group;
    }

    @Override
    public synchronized FlinkAgentsMetricGroupImpl getSubGroup(String key, String value) {
        return subGroups.computeIfAbsent(
                key + "\u0000" + value,
                ignored -> new FlinkAgentsMetricGroupImpl(group.addGroup(key, value)));
    }

    @Override
    public synchronized Counter getCounter(String name) {
        return counters.computeIfAbsent(name, group::counter);
    }
}
