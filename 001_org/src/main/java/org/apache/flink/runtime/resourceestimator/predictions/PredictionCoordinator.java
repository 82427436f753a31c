/*
 * Defines the cycle of vertex prediction for a job: register vertices, feed them metrics, adjust
 * to new parallelism, and read estimations for a given time.
 */
package org.apache.flink.runtime.resourceestimator.predictions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.flink.api.common.JobID;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.JobVertexEstimations;

public interface PredictionCoordinator {
    void updateModels(JobGraph runningJob);

    HashMap<JobVertexID, JobVertexEstimations> getJobVerticesInformation(long time);

    void updateParallelism(Map<JobVertexID, Integer> parallelisms);

    /**
     * In PredictionCoordinatorImpl, only vertices registered here are requested in updateModels
     * and reported by getJobVerticesInformation.
     */
    void addPredictableList(@Nonnull List<JobVertex> jvs);

    void cleanMetricsForJob(JobID jobId);
}
