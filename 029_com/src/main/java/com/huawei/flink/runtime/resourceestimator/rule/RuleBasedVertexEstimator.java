/*
 * Keeps a sliding window of metric batches for one vertex, plus its current parallelism. Each
 * update appends a copy of every incoming batch, then drops the oldest batches until at most
 * checkInterval/5000 remain, which matches one batch per 5 s pull. For example, 60000 ms keeps 12
 * batches. An interval under 5000 ms gives a limit of 0, so the window empties after every update.
 */
package com.huawei.flink.runtime.resourceestimator.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleBasedVertexEstimator implements RuleVertexEstimator {
    private static final Logger LOG = LoggerFactory.getLogger(RuleBasedVertexEstimator.class);
    protected final List<List<MetricSnapshot>> metricsForRules = new CopyOnWriteArrayList<>();
    private final String jobVertexName;
    private int parallelism;
    private final long maxSize;

    public RuleBasedVertexEstimator(String jobVertexName, int parallelism, long checkInterval) {
        this.jobVertexName = jobVertexName;
        this.parallelism = parallelism;
        maxSize = checkInterval / 5000L;
    }

    @Override
    public void updateEstimator(List<List<MetricSnapshot>> snapshots) {
        for (List<MetricSnapshot> metricSnapshots : snapshots) {
            List<MetricSnapshot> metrics = new ArrayList<>(metricSnapshots);
            metricsForRules.add(metrics);
        }
        discardRedundantData();
    }

    @Override
    public RuleVertexEstimations estimate() {
        LOG.debug("Operator {} metrics: {}", jobVertexName, metricsForRules);
        // Wraps the live window rather than a copy, so later updates show through it.
        return new RuleVertexEstimations(metricsForRules);
    }

    @Override
    public void rescale(int parallelism) {
        this.parallelism = parallelism;
    }

    @Override
    public int getCurrentParallelism() {
        return parallelism;
    }

    @Override
    public void cleanMetricsForJob() {
        metricsForRules.clear();
    }

    private void discardRedundantData() {
        while (metricsForRules.size() > maxSize) {
            // Removes from the front, so the oldest batches go first.
            metricsForRules.remove(0);
        }
    }
}
