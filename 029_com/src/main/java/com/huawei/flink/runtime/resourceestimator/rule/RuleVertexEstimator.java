package com.huawei.flink.runtime.resourceestimator.rule;

import java.util.List;

import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;

/**
 * Per-vertex store of metric batches and current parallelism. By default, cleanMetricsForJob does
 * nothing.
 */
public interface RuleVertexEstimator {
    /**
     * update estimator with metrics.
     *
     * @param metricsForRules estimator's information
     */
    void updateEstimator(List<List<MetricSnapshot>> metricsForRules);

    /**
     * get vertex's information.
     *
     * @return vertex's information
     */
    RuleVertexEstimations estimate();

    /**
     * clean last rescaling cache.
     */
    default void cleanMetricsForJob() {}

    /**
     * rescale operator for new parallelism.
     *
     * @param parallelism new parallelism
     */
    void rescale(int parallelism);

    /**
     * return current operator's parallelism.
     *
     * @return current operator's parallelism
     */
    int getCurrentParallelism();
}
