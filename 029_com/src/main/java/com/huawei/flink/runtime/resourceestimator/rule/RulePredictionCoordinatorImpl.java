/*
 * Owns one RuleBasedVertexEstimator per vertex ID and routes metric pulls, estimation reads,
 * parallelism changes and clears to them. initCoordinator must run first, because the other
 * methods only look estimators up by vertex ID and never create them. The map and counter are not
 * synchronized here; RuleBasedEstimator guards its calls with a lock on this object.
 */
package com.huawei.flink.runtime.resourceestimator.rule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequester;
import org.apache.flink.runtime.resourceestimator.predictions.PredictionCoordinatorImpl;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RulePredictionCoordinatorImpl implements RuleBasedCoordinator {
    protected final Logger log = LoggerFactory.getLogger(PredictionCoordinatorImpl.class);

    private final MetricsRequester metricsRequester;

    private final Map<JobVertexID, RuleVertexEstimator> estimators;

    /**
     * Number of metric pulls so far; only logged.
     */
    private int iteration = 0;

    private final JobGraph initialJob;

    public RulePredictionCoordinatorImpl(@NotNull MetricsRequester requester, JobGraph initialJob) {
        this.metricsRequester = requester;
        this.estimators = new HashMap<>();
        this.initialJob = initialJob;
    }

    @Override
    public void updateMetrics(JobGraph runningJob) {
        iteration++;

        // The requester is refreshed before the job's snapshots are requested. Vertices with no
        // snapshots are skipped and keep their existing window.
        metricsRequester.update();
        Map<JobVertexID, List<List<MetricSnapshot>>> snapshots =
                metricsRequester.requestMetricsForJob(runningJob);
        for (JobVertex jv : runningJob.getVerticesSortedTopologicallyFromSources()) {
            if (!snapshots.containsKey(jv.getID())) {
                continue;
            }
            estimators.get(jv.getID()).updateEstimator(snapshots.get(jv.getID()));
        }
    }

    @Override
    public Map<JobVertexID, RuleVertexEstimations> getJobVerticesInformation() {
        log.info("Iterations: {}", iteration);

        // A new map on every call; the estimations inside share the estimators' windows.
        Map<JobVertexID, RuleVertexEstimations> metrics = new HashMap<>();

        for (Map.Entry<JobVertexID, RuleVertexEstimator> entry : estimators.entrySet()) {
            metrics.put(entry.getKey(), entry.getValue().estimate());
        }

        return metrics;
    }

    @Override
    public void updateParallelism(Map<JobVertexID, Integer> parallelisms) {
        for (Map.Entry<JobVertexID, Integer> entry : parallelisms.entrySet()) {
            // Each key must be a vertex ID registered by initCoordinator.
            estimators.get(entry.getKey()).rescale(entry.getValue());
        }
    }

    @Override
    public void initCoordinator(@NotNull List<JobVertex> jvs, long checkInterval) {
        for (JobVertex jv : jvs) {
            // A repeated vertex ID replaces the earlier estimator together with its window.
            estimators.put(jv.getID(), new RuleBasedVertexEstimator(jv.getName(), jv.getParallelism(), checkInterval));
        }
    }

    @Override
    public void cleanMetricsForJob(JobGraph runningJob) {
        // Iterates the graph given to the constructor, not the argument.
        for (JobVertex jv : initialJob.getVerticesSortedTopologicallyFromSources()) {
            estimators.get(jv.getID()).cleanMetricsForJob();
        }
    }
}
