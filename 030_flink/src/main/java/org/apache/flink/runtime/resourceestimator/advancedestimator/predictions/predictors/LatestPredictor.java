/*
 * Predicts a single value: the mean of the most recent batch of inputs, which replaces any earlier
 * batch.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors;

import java.util.Collection;

public class LatestPredictor implements Predictor<Double>{

    private double value;

    public LatestPredictor(){
        value=0;
    }

    @Override
    public void add(Collection<MetricWithTimestamp<Double>> input) {
        // Averages the batch, for example [2.0, 4.0] gives 3.0. Nothing from earlier batches is
        // kept.
        value=input.stream().map(MetricWithTimestamp::getValue).reduce(Double::sum).orElse(0.0)/input.size();
    }

    @Override
    public void update() {

    }

    @Override
    public Double predict(long timeRange) {
        // The time range has no effect, so both predict methods return the same stored value.
        return value;
    }

    @Override
    public Double predict() {
        return value;
    }



}
