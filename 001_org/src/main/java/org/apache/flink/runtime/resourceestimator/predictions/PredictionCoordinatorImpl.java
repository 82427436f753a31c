/*
 * Keeps, for each registered vertex, a rate predictor and a processing-time predictor fed from a
 * MetricsRequester. addPredictableList must run first, because it creates both predictors, and the
 * other methods look them up by id without a check. updateModels requests snapshots for the
 * registered ids and passes them to the processing-time predictor. It also turns them into rate
 * samples for the rate predictor. getJobVerticesInformation pairs each rate prediction with a
 * throughput derived from the predicted processing time.
 */
package org.apache.flink.runtime.resourceestimator.predictions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.api.common.JobID;
import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.JobVertexEstimations;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequester;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.LatestPredictor;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.MetricWithTimestamp;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.Predictor;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.ProcessingTimePredictor;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.ProcessingTimePredictorImpl;
import org.apache.flink.runtime.resourceestimator.predictions.predictors.SourceProcessingTimePredictor;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PredictionCoordinatorImpl implements PredictionCoordinator {

    protected final Logger log = LoggerFactory.getLogger(PredictionCoordinatorImpl.class);

    @Nonnull private final MetricsRequester metricsRequester;

    @Nonnull private final EstimationConfidenceLevel confidenceLevel;

    /**
     * Keyed by the same ids as processingTime, since addPredictableList always fills both
     * together.
     */
    private final HashMap<JobVertexID, Predictor<Double>> ratePredictor;
    private final HashMap<JobVertexID, ProcessingTimePredictor> processingTime;

    /**
     * Counts updateModels calls; it is only logged.
     */
    private int iteration = 0;

    public PredictionCoordinatorImpl(
            @NotNull MetricsRequester requester,
            @NotNull EstimationConfidenceLevel confidenceLevel) {
        this.metricsRequester = requester;
        this.confidenceLevel = confidenceLevel;
        this.ratePredictor = new HashMap<>();
        this.processingTime = new HashMap<>();
    }

    @Override
    public void updateModels(JobGraph runningJob) {
        iteration++;
        // This is a live view of ratePredictor's keys, so only registered vertices are requested,
        // and the requester may return fewer.
        Set<JobVertexID> jobVerticesID = ratePredictor.keySet();
        HashMap<JobVertexID, List<List<MetricSnapshot>>> snapshots =
                metricsRequester.requestMetrics(runningJob.getJobID(), jobVerticesID);

        // Walks the whole graph, not just the requested ids. Vertices missing from the result,
        // whether unregistered or with incomplete metrics, are skipped before any predictor
        // lookup.
        for (JobVertex jv : runningJob.getVerticesSortedTopologicallyFromSources()) {
            // operator metrics
            if (!snapshots.containsKey(jv.getID())) {
                continue;
            }
            // The raw per-subtask snapshot lists go to the processing-time predictor before any
            // rate samples are built from them.
            processingTime
                    .get(jv.getID())
                    .addEntries(snapshots.getOrDefault(jv.getID(), new ArrayList<>()));
            List<MetricWithTimestamp<Double>> outputRate = new LinkedList<>();
            // Sources contribute their emitted records per second. Other vertices contribute
            // selectivity, meaning records out per record in.
            if (jv.isInputVertex()) {
                // if sources
                for (List<MetricSnapshot> subtaskSnapshots : snapshots.get(jv.getID())) {
                    for (MetricSnapshot snapshot : subtaskSnapshots) {
                        outputRate.add(
                                new MetricWithTimestamp<>(
                                        snapshot.getTimestamp(),
                                        snapshot.getNumRecordsOutPerSec()));
                    }
                }
            } else {
                // if operators
                for (List<MetricSnapshot> subtaskSnapshots : snapshots.get(jv.getID())) {
                    for (MetricSnapshot snapshot : subtaskSnapshots) {
                        // A subtask with no input yields 0.0 instead of the NaN or infinity the
                        // double division would give.
                        if (snapshot.getNumRecordsIn() == 0L) {
                            outputRate.add(new MetricWithTimestamp<>(snapshot.getTimestamp(), 0.0));
                        } else {
                            log.info(
                                    "Adding value: "
                                            + snapshot.getNumRecordsOut() * 1.0
                                                    / snapshot.getNumRecordsIn()
                                            + " for vertex: "
                                            + jv.getID().toHexString());
                            // Multiplying by 1.0 first forces double division: 150 out over 100 in
                            // gives 1.5, where long division would give 1.
                            outputRate.add(
                                    new MetricWithTimestamp<>(
                                            snapshot.getTimestamp(),
                                            snapshot.getNumRecordsOut() * 1.0
                                                    / snapshot.getNumRecordsIn()));
                        }
                    }
                }
            }
            // Samples from every subtask of this round are added as one list, and update is called
            // right after on the same predictor.
            ratePredictor.get(jv.getID()).add(outputRate);
            ratePredictor.get(jv.getID()).update();
        }
    }

    @Override
    public HashMap<JobVertexID, JobVertexEstimations> getJobVerticesInformation(long time) {
        log.info("Iterations: " + iteration);
        HashMap<JobVertexID, JobVertexEstimations> metrics = new HashMap<>();
        // Every registered vertex appears, whether or not any metrics have arrived for it.
        for (JobVertexID jv : ratePredictor.keySet()) {
            // Throughput is 1e9 divided by the predicted time: a prediction of 2,000,000 gives
            // 500, and a prediction of 0 gives positive infinity under double division.
            JobVertexEstimations jobVertexInfo =
                    new JobVertexEstimations(
                            ratePredictor.get(jv).predict(time),
                            1e9 / processingTime.get(jv).predictTime());
            metrics.put(jv, jobVertexInfo);
        }
        return metrics;
    }

    @Override
    public void updateParallelism(Map<JobVertexID, Integer> parallelisms) {
        // Each id must already be registered, because its predictor is looked up and rescaled
        // without a null check.
        for (JobVertexID jv : parallelisms.keySet()) {
            processingTime.get(jv).rescale(parallelisms.get(jv));
        }
    }

    @Override
    public void addPredictableList(@Nonnull List<JobVertex> jvs) {
        for (JobVertex jv : jvs) {
            // Sources get a SourceProcessingTimePredictor built without parallelism. Other
            // vertices start from the graph's current parallelism and the configured confidence
            // level.
            if (jv.isInputVertex()) {
                this.processingTime.put(jv.getID(), new SourceProcessingTimePredictor());
            } else {
                this.processingTime.put(
                        jv.getID(),
                        new ProcessingTimePredictorImpl(jv.getParallelism(), confidenceLevel));
            }
            // Registering an id again replaces both of its predictors with new instances.
            this.ratePredictor.put(jv.getID(), new LatestPredictor());
        }
    }

    @Override
    public void cleanMetricsForJob(JobID jobId) {
        // Only the requester's stored metrics are cleared; the predictors and their registrations
        // stay.
        this.metricsRequester.cleanMetricsForJob(jobId);
    }

    @VisibleForTesting
    public HashMap<JobVertexID, Integer> getParallelism() {
        // Copies each processing-time predictor's current parallelism into a new map, so tests can
        // read it without holding the predictors.
        HashMap<JobVertexID, Integer> result = new HashMap<>();
        for (Map.Entry<JobVertexID, ProcessingTimePredictor> entry : processingTime.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getParallelism());
        }
        return result;
    }

    @VisibleForTesting
    public HashMap<JobVertexID, List<Long>> getProcessingTimePredictionLastTimestamps() {
        // Collects each predictor's last timestamps into a new map keyed by vertex.
        HashMap<JobVertexID, List<Long>> result = new HashMap<>();
        for (Map.Entry<JobVertexID, ProcessingTimePredictor> entry : processingTime.entrySet()) {
            result.put(entry.getKey(), entry.getValue().getLastTimestamps());
        }
        return result;
    }
}
