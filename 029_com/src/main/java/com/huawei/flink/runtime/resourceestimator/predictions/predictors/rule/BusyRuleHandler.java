/*
 * Decides scaling from per-vertex busy ratios when the earlier handlers have passed. Each vertex
 * is graded LOW, MEDIUM or HIGH. HIGH vertices are scaled out through calRescalingOut, and MEDIUM
 * vertices keep their parallelism. LOW vertices get a scale-in candidate that is used only when no
 * vertex scales out in the same pass. When neither direction is flagged, the call goes to the next
 * handler; in the chains built by RuleHandlerFactory this handler is last, so that returns null.
 */
package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import com.huawei.flink.runtime.resourceestimator.rule.RuleVertexEstimations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName BusyRuleHandler
 */
public class BusyRuleHandler extends AbstractRuleHandler {
    private static final Logger LOG = LoggerFactory.getLogger(BusyRuleHandler.class);

    public BusyRuleHandler(ScalingJobEntry jobEntry, Configuration config) {
        super(jobEntry, config);
    }

    /**
     * Calc parallelism
     *
     * @return map
     */
    @Override
    public Map<JobVertexID, Integer> calcParallelism() {
        JobGraph oldGraph = jobEntry.getOldGraph();
        Map<JobVertexID, RuleVertexEstimations> info = jobEntry.getInfo();
        Map<JobVertexID, Integer> parallelismMap = new HashMap<>();
        boolean rescalingOut = false;
        boolean rescalingIn = false;
        Map<JobVertexID, Integer> rescalingInMap = new HashMap<>();
        for (JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
            RuleVertexEstimations jvInfo = info.get(jv.getID());
            List<List<MetricSnapshot>> metricsForRules = jvInfo.getMetricsForRules();
            BusyLevel busyLevel = calcBusyLevel(jv, metricsForRules);
            // A LOW vertex stores its current parallelism first and keeps the reduced value aside,
            // so a scale-out elsewhere in the pass wins over any scale-in. rescalingIn is set even
            // when the candidate equals the current parallelism.
            if (busyLevel == BusyLevel.LOW) {
                int parallelism = calcRescalingIn(jv);
                rescalingInMap.put(jv.getID(), parallelism);
                parallelismMap.put(jv.getID(), jv.getParallelism());
                rescalingIn = true;
                LOG.info("Operator {} maybe need rescaling in, new parallelism {}, old parallelism {}", jv.getName
                        (), parallelism, jv.getParallelism());
                continue;
            }
            if (busyLevel == BusyLevel.MEDIUM) {
                parallelismMap.put(jv.getID(), jv.getParallelism());
                continue;
            }
            rescalingOut = true;
            int maxPartitionSize = calcMaxPartitionSize(metricsForRules);
            int parallelism = calRescalingOut(jv, LOG, maxPartitionSize);
            LOG.info("Operator {} rescaling out, new parallelism {}, old parallelism {}", jv.getName(), parallelism,
                    jv.getParallelism());
            parallelismMap.put(jv.getID(), parallelism);
        }
        // Scale-in values are merged only without a scale-out, so one result never mixes both
        // directions.
        if (!rescalingOut) {
            parallelismMap.putAll(rescalingInMap);
        }
        // next() is reached only when every vertex is MEDIUM or the graph has no vertices.
        if (!rescalingIn && !rescalingOut) {
            return next();
        } else {
            // Both outcomes return the map, and the minimum-slot check only decides whether a
            // warning is logged.
            if (checkMinTaskManager(parallelismMap)) {
                return parallelismMap;
            } else {
                LOG.warn("Parallelism {} is less then {}", parallelismMap, this.jobEntry.getMinSlots());
                return parallelismMap;
            }
        }
    }

    /**
     * Example: origin 10 at 25 percent gives floor(2.5)=2. With a minimum scale-in step of 3 the
     * vertex stays at 10, and with 2 it becomes 8. Configured parallelism is kept.
     */
    private Integer calcRescalingIn(JobVertex jv) {
        if (jv.isParallelismConfigured()) {
            LOG.warn("Operator {} is not allow scaling", jv.getName());
            return jv.getParallelism();
        }
        int origin = jv.getParallelism();

        double percent = jobEntry.getScalingInStepPercent();
        int rescalingInSlots = (int) Math.floor(origin * percent / 100);
        if (rescalingInSlots < jobEntry.getMinRescalingInSlots()) {
            LOG.info("Rescaling slots {} not reached {}, Not need rescaling in.", rescalingInSlots, jobEntry.getMinRescalingInSlots());
            return origin;
        }
        return origin - rescalingInSlots;
    }

    enum BusyLevel {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * Uses the same averaging as the back-pressure rule: integer means per list, with empty lists
     * skipped but still counted in the divisor. A vertex with no metrics is graded LOW, so it
     * becomes a scale-in candidate.
     */
    private BusyLevel calcBusyLevel(JobVertex jv, List<List<MetricSnapshot>> metricsForRules) {
        if (metricsForRules.isEmpty()) {
            return BusyLevel.LOW;
        }
        int sum = 0;
        for (List<MetricSnapshot> metricsForRulesList : metricsForRules) {
            if (metricsForRulesList.size() == 0) {
                continue;
            }
            int sumSubtask = 0;
            for (MetricSnapshot metrics : metricsForRulesList) {
                sumSubtask += metrics.getBusyRatio();
            }
            int avgSubtask = sumSubtask / metricsForRulesList.size();
            sum += avgSubtask;
        }
        int avgRatio = sum / metricsForRules.size();
        LOG.info("Operator {} avg busyRatio={}", jv.getName(), avgRatio);
        // A ratio at or above the high bound is HIGH, one strictly above the OK bound is MEDIUM,
        // and anything else is LOW.
        if (avgRatio >= jobEntry.getBusyHigh()) {
            return BusyLevel.HIGH;
        }
        if (avgRatio > jobEntry.getBusyOk()) {
            return BusyLevel.MEDIUM;
        }
        return BusyLevel.LOW;
    }
}
