package org.apache.flink.runtime.metrics.groups;

import org.apache.flink.runtime.metrics.MetricRegistry;

/**
 * Metric group of a job under the rescaling manager, handed to the rescale providers it creates.
 */
public class RedeployingJobMetricGroup extends GenericMetricGroup {
    public RedeployingJobMetricGroup(MetricRegistry registry, AbstractMetricGroup<?> parent, String jobName) {
        super(registry, parent, jobName);
    }
}
