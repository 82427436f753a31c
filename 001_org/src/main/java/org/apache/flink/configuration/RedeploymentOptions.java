package org.apache.flink.configuration;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;

import static org.apache.flink.configuration.ConfigOptions.key;

/**
 * Options of the rescaling manager, which stops a job with a savepoint and redeploys it at a new
 * parallelism. They travel in the job's configuration.
 */
public class RedeploymentOptions {

    /**
     * How the rescaling manager treats a job. Only FULL and SCALABLE let it be rescaled.
     */
    public enum ManagementStrategy {
        FULL,
        SCALABLE,
        NONE
    }

    public static final ConfigOption<ManagementStrategy> MANAGEMENT_STRATEGY =
            key("job.rescaling.manager.strategy")
                    .enumType(ManagementStrategy.class)
                    .defaultValue(ManagementStrategy.NONE)
                    .withDescription("How the rescaling manager treats the job; FULL and SCALABLE let it be rescaled.");

    public static final ConfigOption<String> RM_LADDER_PATTERN =
            key("job.rescaling.manager.ladder-pattern")
                    .stringType()
                    .defaultValue("1,2,4")
                    .withDescription("Comma-separated parallelism rungs the ladder rescale provider steps through.");

    public static final ConfigOption<EstimationConfidenceLevel> CONFIDENCE_LEVEL =
            key("job.rescaling.manager.confidence-level")
                    .enumType(EstimationConfidenceLevel.class)
                    .defaultValue(EstimationConfidenceLevel.LOW)
                    .withDescription("Confidence level of the job's resource estimate.");
}
