/*
 * Accepts timestamped metric batches, refreshes its model, and predicts a value.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors;

import java.util.Collection;

public interface Predictor<T> {

    void add(Collection<MetricWithTimestamp<T>> input);

    void update();

    Double predict(long timeRange);

    Double predict();

}
