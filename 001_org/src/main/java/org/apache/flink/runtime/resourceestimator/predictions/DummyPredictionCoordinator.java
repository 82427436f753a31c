/*
 * Returns a fixed estimation map given at construction and ignores every model, parallelism,
 * registration and cleanup call. Estimations therefore stay the same whatever the running job
 * does, and no metrics are ever requested.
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

public class DummyPredictionCoordinator implements PredictionCoordinator {

    private final HashMap<JobVertexID, JobVertexEstimations> info;

    public DummyPredictionCoordinator(HashMap<JobVertexID, JobVertexEstimations> info) {
        this.info = info;
    }

    @Override
    public void updateModels(JobGraph runningJob) {}

    @Override
    public HashMap<JobVertexID, JobVertexEstimations> getJobVerticesInformation(long time) {
        // The time argument is ignored and the same map instance is returned on each call, so a
        // caller that changes the result changes what later calls see.
        return this.info;
    }

    @Override
    public void updateParallelism(Map<JobVertexID, Integer> parallelisms) {}

    @Override
    public void addPredictableList(@Nonnull List<JobVertex> jvs) {}

    @Override
    public void cleanMetricsForJob(JobID jobId) {}
}
