package org.apache.flink.agents.api.resource;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;

/** Base of the resources an agent uses (models, sub-agents), made from a descriptor. */
public abstract class Resource implements AutoCloseable {
    protected final ResourceDescriptor descriptor;
    protected final ResourceContext resourceContext;
    @Nullable private FlinkAgentsMetricGroup metricGroup;

    protected Resource(ResourceDescriptor descriptor, ResourceContext resourceContext) {
        this.descriptor = descriptor;
        this.resourceContext = resourceContext;
    }

    /** Called once before first use; does nothing by default. */
    public void open() throws Exception {}

    public void setMetricGroup(FlinkAgentsMetricGroup metricGroup) {
        this.metricGroup = metricGroup;
    }

    @Nullable
    public FlinkAgentsMetricGroup getMetricGroup() {
        return metricGroup;
    }

    @Override
    public void close() throws Exception {}
}
