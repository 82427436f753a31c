/*
 * Scheduler-side steps of a runtime rescale, declared in the sequence: start with new per-vertex
 * parallelism, update topology for upscaled vertices, reschedule, update for downscaled vertices,
 * finish. The interface itself enforces no order.
 */
package org.apache.flink.runtime.rescale;

import java.util.List;
import java.util.Map;

import org.apache.flink.runtime.jobgraph.JobVertexID;

/**
 * Operations a scheduler provides to support runtime rescaling.
 */
public interface RuntimeRescaleSchedulerOperations {

	void startRuntimeRescale(Map<JobVertexID, Integer> newVertexParallelism);

	void updateSchedulingTopologyByUpscaledVertices();

	List<RescaledPipelinedRegion> rescheduleByRescale();

	void updateSchedulingTopologyByDownscaledVertices();

	void finishRuntimeRescale();
}
