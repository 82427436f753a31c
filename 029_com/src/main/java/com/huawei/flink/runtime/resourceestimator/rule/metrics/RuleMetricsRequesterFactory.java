package com.huawei.flink.runtime.resourceestimator.rule.metrics;

import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequester;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequesterFactory;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;

/**
 * Creates requesters that read the subtask metrics of a job from a {@link MetricFetcher}.
 */
public class RuleMetricsRequesterFactory implements MetricsRequesterFactory {

    private final MetricFetcher metricFetcher;

    public RuleMetricsRequesterFactory(MetricFetcher metricFetcher) {
        this.metricFetcher = metricFetcher;
    }

    @Override
    public MetricsRequester create() {
        return new RuleMetricsRequester(metricFetcher);
    }
}
