/*
 * Pairs a timestamp with a value in final fields set once by the constructor; LogNormalPredictor
 * reads only the value of ProcessingEntry pairs, never the timestamp.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors;

/**
 * A value measured at a wall-clock time in milliseconds.
 */
public class MetricWithTimestamp<T> {

    private final long timestamp;

    private final T value;

    public MetricWithTimestamp(long timestamp, T value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getValue() {
        return value;
    }
}
