/*
 * Tracks per-subtask snapshots for one vertex, follows its parallelism, and predicts a per-record
 * processing time.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors;

import java.util.List;

import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;

public interface ProcessingTimePredictor {

    void rescale(int parallelism);

    int getParallelism();

    void addEntries(List<List<MetricSnapshot>> snapshots);


    double predictTime();

    List<Long> getLastTimestamps();

}
