/*
 * Collects the logarithm of each entry's nanoseconds per record. On update it fits a normal
 * distribution to those logs and exponentiates the mean plus a z-score times the standard
 * deviation, which gives a log-normal quantile. The z-score is fixed once from the confidence
 * level's quantile. Calls go add, then update, then predict: add alone leaves the prediction
 * unchanged.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.distributions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.MetricWithTimestamp;

/**
 * Fits a log-normal distribution to the nanoseconds per record of every entry added so far and
 * predicts the quantile that the confidence level names. With no entry it predicts 0.
 */
public class LogNormalPredictor implements DistributionPredictor {

    private final double standardScore;

    private final List<Double> logTimes = new ArrayList<>();

    private double prediction = 0;

    public LogNormalPredictor(EstimationConfidenceLevel confidenceLevel) {
        // For a quantile of 0.5 the score is 0, so the prediction is the geometric mean of the
        // times; a quantile above 0.5 gives a positive score and a higher prediction.
        this.standardScore = new NormalDistribution(null, 0, 1)
                .inverseCumulativeProbability(confidenceLevel.getQuantile());
    }

    @Override
    public void add(List<MetricWithTimestamp<ProcessingEntry>> entries) {
        for (MetricWithTimestamp<ProcessingEntry> entry : entries) {
            logTimes.add(Math.log(entry.getValue().getTimePerRecordNs()));
        }
    }

    @Override
    public void update() {
        // Nothing added yet: keeps the previous prediction, which starts at 0.
        if (logTimes.isEmpty()) {
            return;
        }
        double mean = logTimes.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
        // Population variance, divided by n and not n-1, so a single entry gives 0 and the
        // prediction is exactly that entry's time.
        double variance = logTimes.stream().mapToDouble(t -> (t - mean) * (t - mean)).average().getAsDouble();
        prediction = Math.exp(mean + standardScore * Math.sqrt(variance));
    }

    @Override
    public double predict() {
        return prediction;
    }
}
