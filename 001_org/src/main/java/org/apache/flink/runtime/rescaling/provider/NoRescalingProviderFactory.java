/*
 * Returns a new no-rescaling provider on each call. It keeps only the blob server and ignores the
 * initial job and confidence level.
 */
package org.apache.flink.runtime.rescaling.provider;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobGraph;

public class NoRescalingProviderFactory implements RescaleProviderFactory {
	@Override
	public RescaleProvider createInstance(BlobServer blobServer, JobGraph initialJob, EstimationConfidenceLevel confidenceLevel) {
		return new NoRescalingProvider(blobServer);
	}
}
