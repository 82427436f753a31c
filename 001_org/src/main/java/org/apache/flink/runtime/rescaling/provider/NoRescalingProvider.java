/*
 * Provider that never changes parallelism. Each rescale request returns a copy of the given job
 * graph, made through the blob server. Parallelism notifications are ignored.
 */
package org.apache.flink.runtime.rescaling.provider;

import java.util.List;
import java.util.Optional;

import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.rescaling.RedeploymentUtils;
import org.apache.flink.util.FlinkException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoRescalingProvider implements RescaleProvider {
	private static Logger log = LoggerFactory.getLogger(NoRescalingProvider.class);

	private final BlobServer blobServer;

	public NoRescalingProvider(BlobServer blobServer) {
		this.blobServer = blobServer;
	}

	@Override
	public Optional<JobGraph> getRescaledJob(JobGraph jobGraph, List<JobGraph> history, int minSlots, int maxSlots) throws FlinkException {
		JobGraph copyJob = null;
		try {
			copyJob = RedeploymentUtils.copyJobGraph(jobGraph, blobServer);
		} catch (Exception exception) {
			// Any copy failure is wrapped, so callers only see the declared FlinkException.
			throw new FlinkException("Could not copy the job graph.", exception);
		}
		// ofNullable turns a null copy into an empty result instead of throwing.
		return Optional.ofNullable(copyJob);
	}

	@Override
	public void notifyParallelismChanged(JobGraph newJobGraph) {
		//nothing
	}
}
