/*
 * Models a source vertex, whose parallelism is fixed at 1. It keeps the highest
 * records-out-per-second value seen so far and reports processing time as its reciprocal in
 * nanoseconds.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.util.Preconditions;

public class SourceProcessingTimePredictor implements ProcessingTimePredictor{

    private double outputRate;


    private final List<MetricSnapshot> lastSnapshots;

    public SourceProcessingTimePredictor(){
        // The starting rate of 1e-9 keeps predictTime from dividing by zero before any snapshot
        // arrives. With that rate it returns 1e18.
        outputRate=1e-9;
        this.lastSnapshots=new ArrayList<>();
        rescale(1);
    }

    @Override
    public void rescale(int parallelism) {
        // Any value other than 1 throws an IllegalStateException.
        Preconditions.checkState(parallelism==1,"Source parallelism can be only 1");
        lastSnapshots.clear();
        for(int i=0;i<parallelism;++i){
            lastSnapshots.add(MetricSnapshot.emptySnapshot());
        }
    }

    @Override
    public int getParallelism() {
        return 1;
    }

    @Override
    public void addEntries(List<List<MetricSnapshot>> snapshots) {
        Preconditions.checkState(snapshots.size() == 1,"Each subtask should has its own snapshots: "+snapshots.size()+"/"+1);

        for(MetricSnapshot snapshot:snapshots.get(0)){
            // The rate only rises: it is the maximum over all snapshots seen, never the latest
            // value.
            outputRate=Math.max(outputRate,snapshot.getNumRecordsOutPerSec());
            lastSnapshots.set(0,snapshot);
        }
    }

    @Override
    public double predictTime() {
        // Converts records per second into nanoseconds per record. For example, 500 records per
        // second gives 2,000,000. The division is done in floating point, because outputRate is a
        // double.
        return 1_000_000_000/outputRate;
    }

    @Override
    public List<Long> getLastTimestamps() {
        List<Long> result=new ArrayList<>();
        for(MetricSnapshot snapshot:lastSnapshots){
            result.add(snapshot.getTimestamp());
        }
        return result;
    }
}
