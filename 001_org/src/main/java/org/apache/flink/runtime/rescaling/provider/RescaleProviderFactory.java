package org.apache.flink.runtime.rescaling.provider;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.metrics.groups.RedeployingJobMetricGroup;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;

/**
 * Creates the rescale provider of one job. A factory builds its provider either from the blob
 * server that holds the job's jars or from the job's configuration and live metrics; it overrides
 * the form it supports.
 */
public interface RescaleProviderFactory {

    default RescaleProvider createInstance(
            BlobServer blobServer, JobGraph initialJob, EstimationConfidenceLevel confidenceLevel) {
        throw new UnsupportedOperationException(getProviderName() + " is not created from a blob server");
    }

    default RescaleProvider createInstance(
            JobGraph initialJob,
            Configuration config,
            MetricFetcher metricFetcher,
            RedeployingJobMetricGroup metricGroup) {
        throw new UnsupportedOperationException(getProviderName() + " is not created from job metrics");
    }

    default String getProviderName() {
        return getClass().getSimpleName();
    }
}
