/*
 * Holds a fixed map of vertex estimations and returns it on every query. The update, parallelism
 * and registration calls do nothing, so the result never changes in response to job metrics.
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

public class DummyPredictionCoordinator implements  PredictionCoordinator{
    private final HashMap<JobVertexID,JobVertexEstimations> info;

    /**
     * The map is stored as given and not copied, so later changes made through the caller's
     * reference appear in every result.
     */
    public DummyPredictionCoordinator(HashMap<JobVertexID,JobVertexEstimations> info){
        this.info=info;
    }
    @Override
    public void updateModels(JobGraph runningJob) {

    }

    @Override
    public HashMap<JobVertexID, JobVertexEstimations> getJobVerticesInformation(long time) {
        // The time argument is ignored, and the same map instance is returned on every call.
        return info;
    }

    @Override
    public void updateParallelism(Map<JobVertexID, Integer> parallelisms) {

    }

    @Override
    public void addPredictableList(@Nonnull List<JobVertex> jvs) {

    }
}
