/*
 * Builds DataFlowRescaleProvider instances: each call checks its three arguments, then wires a
 * fresh PredictionCoordinatorImpl, backed by a requester from the stored metrics factory and the
 * given default confidence level, into a new DataFlowEstimator seeded with the initial job.
 */
package org.apache.flink.runtime.rescaling.provider;

import javax.annotation.Nonnull;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.resourceestimator.DataFlowEstimator;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequesterFactory;
import org.apache.flink.runtime.resourceestimator.predictions.PredictionCoordinatorImpl;
import org.apache.flink.util.Preconditions;

public class DataFlowRescaleProviderFactory implements RescaleProviderFactory {
    /**
     * Held for the factory's lifetime; create() is called once per createInstance call.
     */
    @Nonnull private final MetricsRequesterFactory factory;

    public DataFlowRescaleProviderFactory(MetricsRequesterFactory factory) {
        this.factory = factory;
    }

    @Override
    public RescaleProvider createInstance(
            BlobServer blobServer,
            JobGraph initialJob,
            EstimationConfidenceLevel defaultConfidenceLevel) {
        // Fails fast with a NullPointerException before any estimator is built, so a missing
        // argument is reported here rather than inside the estimator.
        Preconditions.checkNotNull(blobServer, "Blob server shouldn't be null");
        Preconditions.checkNotNull(initialJob, "Job should exist");
        Preconditions.checkNotNull(defaultConfidenceLevel, "Confidence level shouldn't be null");
        return new DataFlowRescaleProvider(
                blobServer,
                new DataFlowEstimator(
                        new PredictionCoordinatorImpl(factory.create(), defaultConfidenceLevel),
                        initialJob));
    }
}
