package org.apache.flink.runtime.rescaling.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.util.FlinkException;

/**
 * Interface representing abstraction of rescale provider providing JobGraph with actualized parallelism of
 * operators inside.
 */
public interface RescaleProvider {
	/**
	 * Return rescaled JobGraph that should be deployed. A provider that only gives new parallelism
	 * per vertex returns empty here.
	 * @param jobGraph JobGraph to be rescaled
	 * @return Rescaled JobGraph
	 * @throws FlinkException
	 */
	default Optional<JobGraph> getRescaledJob(JobGraph jobGraph, List<JobGraph> history, int minSlots, int maxSlots) throws FlinkException {
		return Optional.empty();
	}

	/**
	 * New parallelism per vertex; an empty map means no change. timetableSlots are the slots a
	 * planned schedule adds.
	 */
	default Map<JobVertexID, Integer> getNewParallelismForJob(JobGraph jobGraph, List<JobGraph> history, int minSlots, int maxSlots, int timetableSlots) {
		return new HashMap<>();
	}

	/**
	 * Tells the provider which parallelism is now in effect; implementations may ignore it.
	 */
	void notifyParallelismChanged(JobGraph newJobGraph);

	/**
	 * Tells the provider that a rescale has been carried out.
	 */
	default void notifyRescaleFinished(JobGraph newJobGraph) {}

	/**
	 * Stops the provider's background work.
	 */
	default void cancel() {}

	/**
	 * Metrics the provider exposes for a vertex.
	 */
	default Map<String, String> extractMetrics(JobVertexID jobVertexID) {
		return new HashMap<>();
	}

}
