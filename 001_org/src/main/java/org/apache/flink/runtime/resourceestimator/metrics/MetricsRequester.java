/*
 * Hides where per-subtask metric snapshots come from. Each requested vertex maps to one list per
 * subtask, and each of those lists holds snapshots. The default method derives the vertex list
 * from a job graph.
 */
package org.apache.flink.runtime.resourceestimator.metrics;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.api.common.JobID;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;

public interface MetricsRequester {
    /**
     * Vertices without usable metrics may be missing from the map, so callers check containsKey
     * rather than expect every requested id.
     */
    HashMap<JobVertexID, List<List<MetricSnapshot>>> requestMetrics(
            JobID jobId, Collection<JobVertexID> jobVertices);

    void cleanMetricsForJob(JobID jobId);

    /**
     * Fetches fresh metrics from their source.
     */
    void update();

    /**
     * The metrics of every vertex of the graph's job.
     */
    default HashMap<JobVertexID, List<List<MetricSnapshot>>> requestMetricsForJob(JobGraph jobGraph) {
        // Vertices are passed in topological order from the sources, but the result is a HashMap,
        // so that order is not kept in its keys.
        return requestMetrics(
                jobGraph.getJobID(),
                jobGraph.getVerticesSortedTopologicallyFromSources().stream()
                        .map(JobVertex::getID)
                        .collect(Collectors.toList()));
    }
}
