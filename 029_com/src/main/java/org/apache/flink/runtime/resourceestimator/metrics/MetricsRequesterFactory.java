package org.apache.flink.runtime.resourceestimator.metrics;

/**
 * Creates the metrics requester of each estimator.
 */
public interface MetricsRequesterFactory {
    MetricsRequester create();
}
