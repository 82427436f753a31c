/*
 * Builds a ladder rescale provider from a configured pattern string, ignoring the initial job and
 * confidence level. If parsing the pattern throws, it logs the message and stack trace and tries
 * again with the default pattern from the redeployment options. An exception from that second
 * attempt is not caught and reaches the caller.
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
	 * Passed unchanged to LadderRescaleProvider.fromString on every createInstance call.
	 */
	private final String pattern;

	public LadderRescaleProviderFactory(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public RescaleProvider createInstance(BlobServer blobServer, JobGraph initialJob, EstimationConfidenceLevel confidenceLevel) {
		try {
			return LadderRescaleProvider.fromString(pattern, blobServer);
		} catch (Exception exception) {
			log.error("Can't create LadderRescaleProvider from pattern:" + pattern + " with exception: " + exception.getMessage() + " Will use default pattern: " + RedeploymentOptions.RM_LADDER_PATTERN.defaultValue());
			log.error(Throwables.getStackTraceAsString(exception));
			return LadderRescaleProvider.fromString(RedeploymentOptions.RM_LADDER_PATTERN.defaultValue(), blobServer);
		}

	}
}
