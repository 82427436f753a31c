/*
 * Creates LadderRescaleProvider instances from a configured pattern string, falling back to the
 * RM_LADDER_PATTERN default when the configured pattern cannot be parsed; of the arguments, only
 * the blob server reaches the provider.
 */
package org.apache.flink.runtime.rescaling.provider;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.configuration.RedeploymentOptions;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.shaded.guava30.com.google.common.base.Throwables;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LadderRescaleProviderFactory implements RescaleProviderFactory {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Parsed anew on every createInstance call, so each provider gets its own ladder array and
     * starts at the first rung.
     */
    private final String pattern;

    public LadderRescaleProviderFactory(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public RescaleProvider createInstance(
            BlobServer blobServer,
            JobGraph initialJob,
            EstimationConfidenceLevel defaultConfidenceLevel) {
        try {
            return LadderRescaleProvider.fromString(pattern, blobServer);
        } catch (Exception e) {
            log.error(
                    "Can't create LadderRescaleProvider from pattern:"
                            + pattern
                            + " with exception: "
                            + e.getMessage()
                            + " Will use default pattern: "
                            + RedeploymentOptions.RM_LADDER_PATTERN.defaultValue());
            log.error(Throwables.getStackTraceAsString(e));
            return LadderRescaleProvider.fromString(
                    RedeploymentOptions.RM_LADDER_PATTERN.defaultValue(), blobServer);
        }
    }
}
