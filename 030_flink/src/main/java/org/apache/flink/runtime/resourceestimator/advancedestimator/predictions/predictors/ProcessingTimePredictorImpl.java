/*
 * Estimates per-record processing time for a non-source vertex. It works from the change in input
 * records and working time between consecutive snapshots of each subtask. One baseline snapshot
 * per subtask is kept. addEntries turns the differences from those baselines into entries for a
 * log-normal distribution predictor, and rescale resets the baselines whenever the parallelism
 * changes.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.distributions.DistributionPredictor;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.distributions.LogNormalPredictor;
import org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.distributions.ProcessingEntry;
import org.apache.flink.util.Preconditions;

public class ProcessingTimePredictorImpl implements ProcessingTimePredictor{

    private final DistributionPredictor predictor;

    /**
     * Holds one baseline per subtask, indexed by subtask. Its size always equals parallelism once
     * rescale has run.
     */
    private final List<MetricSnapshot> lastSnapshots;

    private int parallelism;

    public ProcessingTimePredictorImpl(int parallelism){
        this(parallelism,EstimationConfidenceLevel.LOW);
    }

    public ProcessingTimePredictorImpl(
            int parallelism,
            EstimationConfidenceLevel confidenceLevel){
        this.predictor=new LogNormalPredictor(confidenceLevel);
        this.lastSnapshots=new ArrayList<>();
        rescale(parallelism);
    }

    /**
     * Resets every baseline to an empty snapshot, so the next deltas for each subtask are measured
     * from that empty snapshot.
     */
    @Override
    public void rescale(int parallelism){
        this.parallelism=parallelism;
        lastSnapshots.clear();
        for(int i=0;i<parallelism;++i){
            lastSnapshots.add(MetricSnapshot.emptySnapshot());
        }
    }

    @Override
    public int getParallelism(){
        return lastSnapshots.size();
    }

    @Override
    public void addEntries(List<List<MetricSnapshot>> snapshots) {
        // The outer list must have exactly one list per subtask; otherwise an
        // IllegalStateException is thrown.
        Preconditions.checkState(snapshots.size() == this.parallelism,"Each subtask should has its own snapshots: "+snapshots.size()+"/"+this.parallelism);
        List<MetricWithTimestamp<ProcessingEntry>> entryList=new ArrayList<>();
        for(int i=0;i<snapshots.size();++i){
            for(MetricSnapshot snapshot:snapshots.get(i)){
                // The deltas are taken against the previous snapshot of the same subtask. For
                // example, a baseline of 100 records and 5,000,000 ns followed by 150 records and
                // 7,000,000 ns gives an entry of 2,000,000 ns over 50 records.
                long processedIn=snapshot.getNumRecordsIn()-lastSnapshots.get(i).getNumRecordsIn();
                long workingTime=snapshot.getWorkingTimeNs()-lastSnapshots.get(i).getWorkingTimeNs();
                ProcessingEntry entry=null;
                // Intervals with no new records or no added working time produce no entry.
                if(processedIn>0 && workingTime>0){
                    entry=new ProcessingEntry(workingTime,processedIn);
                }

                if(entry!=null){
                    entryList.add(new MetricWithTimestamp<>(snapshot.getTimestamp(),entry));
                }
                // The baseline moves forward even when no entry was produced, so the next delta
                // starts from this snapshot.
                lastSnapshots.set(i,snapshot);
            }
        }
        // The predictor is updated once per call with the entries from all subtasks.
        predictor.add(entryList);
        predictor.update();
    }

    @Override
    public double predictTime(){
        return predictor.predict();
    }

    @Override
    public List<Long> getLastTimestamps(){
        List<Long> result=new ArrayList<>();
        for(MetricSnapshot snapshot:lastSnapshots){
            result.add(snapshot.getTimestamp());
        }
        return result;
    }

}
