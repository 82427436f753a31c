package org.apache.flink.runtime.resourceestimator.metrics;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.flink.api.common.JobID;
import org.apache.flink.runtime.jobgraph.JobVertexID;

/**
 * Supplies metric snapshots per vertex, per subtask, for a job. A vertex may be absent from the
 * result.
 */
public interface MetricsRequester {
    HashMap<JobVertexID, List<List<MetricSnapshot>>> requestMetrics(
            JobID jobId, Collection<JobVertexID> jobVertices);

    void cleanMetricsForJob(JobID jobId);
}
