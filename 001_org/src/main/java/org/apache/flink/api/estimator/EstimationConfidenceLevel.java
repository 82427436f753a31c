package org.apache.flink.api.estimator;

/**
 * How cautious an estimate is: each level names the quantile of the fitted processing-time
 * distribution that the estimator plans with. A higher level plans with a slower record, so it
 * asks for more parallelism.
 */
public enum EstimationConfidenceLevel {
    LOW(0.5),
    MEDIUM(0.75),
    HIGH(0.95);

    private final double quantile;

    EstimationConfidenceLevel(double quantile) {
        this.quantile = quantile;
    }

    public double getQuantile() {
        return quantile;
    }
}
