/*
 * Holds one vertex's window of metric batches as a list of lists, storing and returning the same
 * reference it was given. toString labels it VertexEstimations for log output.
 */
package com.huawei.flink.runtime.resourceestimator.rule;

import java.util.List;

import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;

public class RuleVertexEstimations {

    private final List<List<MetricSnapshot>> metricsForRules;

    public RuleVertexEstimations(List<List<MetricSnapshot>> metricsForRules) {
        this.metricsForRules = metricsForRules;
    }

    public List<List<MetricSnapshot>> getMetricsForRules() {
        return metricsForRules;
    }

    @Override
    public String toString() {
        return "VertexEstimations{" + "metricsForRules=" + metricsForRules + '}';
    }
}
