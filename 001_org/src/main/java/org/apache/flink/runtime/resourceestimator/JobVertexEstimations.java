package org.apache.flink.runtime.resourceestimator;

/**
 * What the estimator expects of one vertex: records out per record in, and records one subtask
 * processes per second.
 */
public class JobVertexEstimations {

    private final double estimatedOutputRatio;

    private final double estimatedRecordsThroughput;

    public JobVertexEstimations(double estimatedOutputRatio, double estimatedRecordsThroughput) {
        this.estimatedOutputRatio = estimatedOutputRatio;
        this.estimatedRecordsThroughput = estimatedRecordsThroughput;
    }

    public double getEstimatedOutputRatio() {
        return estimatedOutputRatio;
    }

    public double getEstimatedRecordsThroughput() {
        return estimatedRecordsThroughput;
    }

    @Override
    public String toString() {
        return "JobVertexEstimations{outputRatio=" + estimatedOutputRatio
                + ", recordsThroughput=" + estimatedRecordsThroughput + '}';
    }
}
