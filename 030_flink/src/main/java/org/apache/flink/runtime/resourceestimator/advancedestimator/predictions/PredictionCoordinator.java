/*
 * Defines the calls that keep per-vertex prediction models for a job. Vertices are registered with
 * addPredictableList, models are fed through updateModels and updateParallelism, and
 * getJobVerticesInformation reads estimations back for a given time.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.JobVertexEstimations;

public interface PredictionCoordinator {

    void updateModels(JobGraph runningJob);

    HashMap<JobVertexID,JobVertexEstimations> getJobVerticesInformation(long time);

    void updateParallelism(Map<JobVertexID,Integer> parallelisms);

    void addPredictableList(@Nonnull List<JobVertex> jvs);
}
