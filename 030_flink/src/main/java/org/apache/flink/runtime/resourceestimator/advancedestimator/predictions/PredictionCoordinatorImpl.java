/*
 * Keeps per-vertex prediction state for a running job and turns collected metrics into per-vertex
 * estimations. addPredictableList registers vertices and creates a rate predictor and a
 * processing-time predictor for each one. updateModels must follow registration, because it
 * requests metrics only for registered vertices and looks predictors up by vertex ID. Each update
 * passes raw snapshots to the processing-time predictor and a per-snapshot output rate to the rate
 * predictor. getJobVerticesInformation reads both back, and updateParallelism resets
 * processing-time baselines after a vertex is rescaled.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.flink.annotation.VisibleForTesting;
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
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.SourceProcessingTimePredictor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PredictionCoordinatorImpl implements PredictionCoordinator{

    protected final Logger log = LoggerFactory.getLogger(PredictionCoordinatorImpl.class);

    @Nonnull
    private final MetricsRequester metricsRequester;

    @Nonnull
    private final EstimationConfidenceLevel confidenceLevel;

    /**
     * Both maps are keyed by the same vertex IDs, because addPredictableList fills them together.
     */
    private final HashMap<JobVertexID,Predictor<Double>> ratePredictor;

    private final HashMap<JobVertexID,ProcessingTimePredictor> processingTime;

    /**
     * Counts updateModels calls. It is only written to the log.
     */
    private int iteration=0;

    public PredictionCoordinatorImpl(MetricsRequester requester,EstimationConfidenceLevel confidenceLevel){
        metricsRequester=requester;
        this.confidenceLevel=confidenceLevel;
        ratePredictor=new HashMap<>();
        processingTime=new HashMap<>();
    }

    /**
     * Every vertex of runningJob must already have been registered; otherwise the predictor
     * lookups by its ID find no entry.
     */
    @Override
    public void updateModels(JobGraph runningJob) {
        iteration++;
        // This is the live key set of ratePredictor, so metrics are requested only for vertices
        // registered through addPredictableList.
        Set<JobVertexID> jobVerticesID=ratePredictor.keySet();
        HashMap<JobVertexID,List<List<MetricSnapshot>>> snapshots=
                metricsRequester.requestMetrics(runningJob.getJobID(),jobVerticesID);
        for(JobVertex jv:runningJob.getVerticesSortedTopologicallyFromSources()){
            // The processing-time predictor receives the per-subtask snapshot lists unchanged and
            // computes its own deltas from them.
            processingTime.get(jv.getID()).addEntries(snapshots.getOrDefault(jv.getID(),new ArrayList<>()));
            List<MetricWithTimestamp<Double>> outputRate=new LinkedList<>();
            // For sources, the snapshot's records-out-per-second value is used directly as the
            // output rate.
            if(jv.isInputVertex()){
                for(List<MetricSnapshot> subtaskSnapshots:snapshots.get(jv.getID())){
                    for(MetricSnapshot snapshot:subtaskSnapshots){
                        outputRate.add(new MetricWithTimestamp<>(snapshot.getTimestamp(),snapshot.getNumRecordsOutPerSec()));
                    }
                }
            }else {
                for(List<MetricSnapshot> subtaskSnapshots:snapshots.get(jv.getID())){
                    for(MetricSnapshot snapshot:subtaskSnapshots){
                        // A snapshot with no input records yields 0.0 and avoids a division by
                        // zero. Otherwise the value is records out divided by records in, with the
                        // 1.0 factor forcing floating-point division. For example, 300 out and 100
                        // in gives 3.0.
                        if(snapshot.getNumRecordsIn() == 0){
                            outputRate.add(new MetricWithTimestamp<>(snapshot.getTimestamp(),0.0));
                        }else {
                            log.info("Adding value: "+snapshot.getNumRecordsOut()*1.0/snapshot.getNumRecordsIn()+" for vertex: "+jv.getID().toHexString());
                            outputRate.add(new MetricWithTimestamp<>(snapshot.getTimestamp(),snapshot.getNumRecordsOut()*1.0/snapshot.getNumRecordsIn()));
                        }
                    }
                }
            }

            // add replaces the predictor's current value with one computed from all values
            // collected in this round, and update is then called.
            ratePredictor.get(jv.getID()).add(outputRate);
            ratePredictor.get(jv.getID()).update();
        }
    }

    /**
     * For each registered vertex, the first value is the rate prediction for time. The second is
     * 1e9 divided by the predicted processing time, which turns a per-record time in nanoseconds
     * into a per-second figure. For example, a predicted time of 2,000,000 gives 500.0.
     */
    @Override
    public HashMap<JobVertexID, JobVertexEstimations> getJobVerticesInformation(long time) {
        log.info("Iterations: "+iteration);
        HashMap<JobVertexID,JobVertexEstimations> metrics=new HashMap<>();
        for(JobVertexID jv:ratePredictor.keySet()){
            JobVertexEstimations jobVertexInfo=new JobVertexEstimations(
                    ratePredictor.get(jv).predict(time),
                    1_000_000_000.0/processingTime.get(jv).predictTime());
            metrics.put(jv,jobVertexInfo);
        }
        return metrics;
    }

    /**
     * Every key must be a registered vertex. A source vertex throws unless its new parallelism is
     * 1.
     */
    @Override
    public void updateParallelism(Map<JobVertexID, Integer> parallelisms) {
        for(JobVertexID jv:parallelisms.keySet()){
            processingTime.get(jv).rescale(parallelisms.get(jv));
        }
    }

    /**
     * Calling this again for a vertex that is already registered replaces both of its predictors,
     * and the earlier model state is lost.
     */
    @Override
    public void addPredictableList(@Nonnull List<JobVertex> jvs) {
        for(JobVertex jv:jvs){
            // Input vertices get a predictor fixed at parallelism 1. All other vertices get one
            // sized to their current parallelism and using the configured confidence level.
            if(jv.isInputVertex()){
                processingTime.put(jv.getID(),new SourceProcessingTimePredictor());
            }else{
                processingTime.put(jv.getID(),new ProcessingTimePredictorImpl(jv.getParallelism(),confidenceLevel));
            }
            ratePredictor.put(jv.getID(),new LatestPredictor());
        }
    }

    /**
     * Reports each vertex's parallelism as held by its processing-time predictor.
     */
    @VisibleForTesting
    public HashMap<JobVertexID,Integer> getParallelism(){
        HashMap<JobVertexID,Integer> result=new HashMap<>();
        for(Map.Entry<JobVertexID,ProcessingTimePredictor> entry:processingTime.entrySet()){
            result.put(entry.getKey(),entry.getValue().getParallelism());
        }
        return result;
    }

    /**
     * Reports, per vertex, the timestamp of the last snapshot seen by each subtask.
     */
    @VisibleForTesting
    public HashMap<JobVertexID,List<Long>> getProcessingTimePredictionLastTimestamps(){
        HashMap<JobVertexID,List<Long>> result=new HashMap<>();
        for(Map.Entry<JobVertexID,ProcessingTimePredictor> entry:processingTime.entrySet()){
            result.put(entry.getKey(),entry.getValue().getLastTimestamps());
        }
        return result;
    }

}
