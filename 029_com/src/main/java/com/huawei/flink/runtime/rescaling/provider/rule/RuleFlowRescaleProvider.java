package com.huawei.flink.runtime.rescaling.provider.rule;

import com.huawei.flink.runtime.resourceestimator.rule.RuleBasedEstimator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rescaling.provider.RescaleProvider;

/**
 * @ClassName RuleFlowRescaleProvider
 */
public class RuleFlowRescaleProvider implements RescaleProvider {

    /**
     * The rule-based estimator that every call is passed to; this provider holds no other state.
     */
    private final RuleBasedEstimator rescaler;

    /**
     * Instantiates a new rule flow rescale provider.
     *
     * @param rescaler Rule-based estimator
     */
    public RuleFlowRescaleProvider(
            RuleBasedEstimator rescaler
    ) {
        this.rescaler = rescaler;
    }

    /**
     * Gets the new parallelism for job.
     *
     * @param jobGraph job graph
     * @param historyJobs history jobs list
     * @param minSlots minSlots
     * @param maxSlots maxSlots
     * @param timetableData timetable data
     * @return parallelism mapping, key:JobVertexID, value:parallelism
     */
    @Override
    public Map<JobVertexID, Integer> getNewParallelismForJob(JobGraph jobGraph,
                                                             List<JobGraph> historyJobs,
                                                             int minSlots,
                                                             int maxSlots,
                                                             int timetableData) {
        // historyJobs is not passed on, so only the current graph, the slot bounds and the
        // timetable value shape the estimate.
        return rescaler.evaluate(jobGraph, minSlots, maxSlots, timetableData);
    }

    @Override
    public void notifyParallelismChanged(JobGraph newJobGraph) {
        rescaler.updateParallelism(newJobGraph);
    }

    @Override
    public void notifyRescaleFinished(JobGraph newJobGraph) {
        // A finished rescale only resets the estimator's rule handling, and newJobGraph is not
        // used here.
        rescaler.resetRuleHandler();
    }

    /**
     * Cancel
     */
    @Override
    public void cancel() {
        rescaler.cancel();
    }

    @Override
    public Map<String, String> extractMetrics(JobVertexID jobVertexID) {
        // No per-vertex metrics are exposed, so every vertex gets a new empty map.
        return new HashMap<>();
    }
}
