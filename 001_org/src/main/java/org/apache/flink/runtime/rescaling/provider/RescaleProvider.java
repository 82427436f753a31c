package org.apache.flink.runtime.rescaling.provider;

import java.util.List;
import java.util.Optional;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.util.FlinkException;

/**
 * Interface representing abstraction of rescale provider providing JobGraph with actualized parallelism of
 * operators inside.
 */
public interface RescaleProvider {
	/**
	 * Return rescaled JobGraph that should be deployed.
	 * @param jobGraph JobGraph to be rescaled
	 * @return Rescaled JobGraph
	 * @throws FlinkException
	 */
	Optional<JobGraph> getRescaledJob(JobGraph jobGraph, List<JobGraph> history, int minSlots, int maxSlots) throws FlinkException;

	/**
	 * Tells the provider which parallelism is now in effect; implementations may ignore it.
	 */
	void notifyParallelismChanged(JobGraph newJobGraph);

}
