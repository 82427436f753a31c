package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import java.util.Map;

import org.apache.flink.runtime.jobgraph.JobVertexID;

/**
 * @ClassName RuleHandler
 */
public interface RuleHandler {
    /**
     * Calc parallelism
     *
     * @return map
     */
    Map<JobVertexID, Integer> calcParallelism();

    /**
     * To next
     *
     * @param handler handler
     */
    void setNext(RuleHandler handler);
}
