package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.distributions;

import java.util.List;

import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.MetricWithTimestamp;

/**
 * Fits a distribution to per-record processing times: add entries, update the fit, then predict
 * nanoseconds per record.
 */
public interface DistributionPredictor {

    void add(List<MetricWithTimestamp<ProcessingEntry>> entries);

    void update();

    double predict();
}
