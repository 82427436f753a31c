/*
 * Decides scale-out from back pressure by walking the old job graph from the sources downstream. A
 * vertex whose averaged back-pressure ratio is MEDIUM or HIGH keeps its parallelism and is
 * recorded as pressured. A non-pressured vertex that reads directly from a pressured one is
 * treated as the bottleneck and scaled out by that level. The level then passes on to vertices
 * that read from scaled ones. If nothing was scaled, or no vertex reaches the minimum slots, the
 * decision goes to the next handler.
 */
package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import com.huawei.flink.runtime.resourceestimator.rule.RuleVertexEstimations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobEdge;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName BackpressureRuleHandler
 */
public class BackpressureRuleHandler extends AbstractRuleHandler {
    private static final Logger LOG = LoggerFactory.getLogger(BackpressureRuleHandler.class);

    public BackpressureRuleHandler(ScalingJobEntry jobEntry, Configuration config) {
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
        Map<JobVertexID, BackpressureLevel> scalingLevel = new HashMap<>();
        Map<JobVertexID, BackpressureLevel> backPressureMap = new HashMap<>();
        // Topological order is needed because the producer maps checked for each input are filled
        // only once the producer has been visited.
        for (JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
            // Every vertex of the old graph needs an entry in info, since the result is used
            // without a null check.
            RuleVertexEstimations jvInfo = info.get(jv.getID());
            List<List<MetricSnapshot>> metricsForRules = jvInfo.getMetricsForRules();
            LOG.info("name={}, metricsForRules={}", jv.getName(), metricsForRules);
            BackpressureLevel bpLevel = calcBackPressureLevel(metricsForRules);
            if (bpLevel != BackpressureLevel.LOW) {

                LOG.info("Operator [name={}, id={}]  has backPressured", jv.getName(), jv.getID());
                parallelismMap.put(jv.getID(), jv.getParallelism());
                backPressureMap.put(jv.getID(), bpLevel);
                // A pressured vertex below a pressured producer of a different level is raised to
                // HIGH. The same level, or a LOW producer, leaves its own level unchanged.
                for (JobEdge edge : jv.getInputs()) {
                    BackpressureLevel bpLevelPreVertex = backPressureMap.getOrDefault(edge.getSource().getProducer().getID(), BackpressureLevel.LOW);
                    if (bpLevelPreVertex != BackpressureLevel.LOW && bpLevelPreVertex != bpLevel) {
                        backPressureMap.put(jv.getID(), BackpressureLevel.HIGH);
                    }
                }
                continue;
            }
            LOG.info("Operator not pressured, jv={}, input={}", jv, jv.getInputs());
            parallelismMap.put(jv.getID(), jv.getParallelism());
            int maxPartitionSize = calcMaxPartitionSize(metricsForRules);
            // Later inputs overwrite earlier results, so with several inputs the last matching
            // edge decides the level and parallelism.
            for (JobEdge edge : jv.getInputs()) {
                // A pressured producer marks this unpressured consumer as the bottleneck. The
                // continue skips the propagation check for this edge only.
                if (backPressureMap.containsKey(edge.getSource().getProducer().getID())) {
                    BackpressureLevel bpLevelPreVertex = backPressureMap.getOrDefault(edge.getSource().getProducer().getID(), BackpressureLevel.LOW);
                    LOG.info("Operator {} is The source of backPressure", jv.getName());
                    scalingLevel.put(jv.getID(), bpLevelPreVertex);
                    int parallelism = calcParallelism(jv, bpLevelPreVertex, maxPartitionSize);
                    LOG.info("New parallelism of {} is {}", jv.getName(), parallelism);
                    parallelismMap.put(jv.getID(), parallelism);
                    continue;
                }
                // A consumer of an already scaled vertex is scaled with the same level, so the
                // stages downstream grow with it.
                if (scalingLevel.containsKey(edge.getSource().getProducer().getID())) {
                    LOG.info("Operator {} is The source of backPressure", jv.getName());
                    BackpressureLevel scalingBpLevel = scalingLevel.get(edge.getSource().getProducer().getID());
                    int parallelism = calcParallelism(jv, scalingBpLevel, maxPartitionSize);
                    scalingLevel.put(jv.getID(), scalingBpLevel);
                    LOG.info("New parallelism of {} is {}", jv.getName(), parallelism);
                    parallelismMap.put(jv.getID(), parallelism);
                }
            }
        }
        // Returns the map only when at least one vertex was scaled and the minimum-slot check
        // passes. Both other cases defer to the next handler.
        if (!scalingLevel.isEmpty()) {
            if (checkMinTaskManager(parallelismMap)) {
                return parallelismMap;
            } else {
                LOG.warn("Parallelism {} is less then {}", parallelismMap, this.minParallelism);
                return next();
            }
        } else {
            return next();
        }
    }

    enum BackpressureLevel {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * Averages the integer mean of each list. Empty inner lists are skipped but still count in the
     * divisor. Example: lists [30, 50] and [] give a mean of 40 for the first list, then 40/2 =
     * 20. Integer division truncates at each step. No metrics at all gives LOW.
     */
    private BackpressureLevel calcBackPressureLevel(List<List<MetricSnapshot>> metricsForRules) {
        if (metricsForRules.isEmpty()) {
            return BackpressureLevel.LOW;
        }
        int sum = 0;
        for (List<MetricSnapshot> metricsForRulesList : metricsForRules) {
            if (metricsForRulesList.size() == 0) {
                continue;
            }
            int sumSubtask = 0;
            for (MetricSnapshot metrics : metricsForRulesList) {
                sumSubtask += metrics.getBackPressureRatio();
            }
            int avgSubtask = sumSubtask / metricsForRulesList.size();
            sum += avgSubtask;
        }
        int avgRatio = sum / metricsForRules.size();
        // A ratio at or above the high bound is HIGH, one strictly above the OK bound is MEDIUM,
        // and anything else is LOW.
        if (avgRatio >= jobEntry.getBackpressureHigh()) {
            return BackpressureLevel.HIGH;
        }
        if (avgRatio > jobEntry.getBackpressureOK()) {
            return BackpressureLevel.MEDIUM;
        }
        return BackpressureLevel.LOW;
    }

    /**
     * Example: origin 4 with a 50 percent MEDIUM step gives ceil(2.0)=2, which is raised to a
     * minimum step of 3, giving 7. A partition cap of 6 makes it 6, and max slots caps it last.
     * Unlike calRescalingOut, the percentages and minimum step come from jobEntry rather than the
     * configuration.
     */
    private int calcParallelism(JobVertex jv, BackpressureLevel scalingLevel, int maxPartitionSize) {
        if (jv.isParallelismConfigured()) {
            LOG.warn("Operator {} is not allow scaling", jv.getName());
            return jv.getParallelism();
        }
        int origin = jv.getParallelism();
        double percent = scalingLevel == BackpressureLevel.MEDIUM ? jobEntry.getScalingOutPercentMedium() : jobEntry.getScalingOutPercentHigh();
        int incrParallelism = (int) Math.ceil(origin * percent / 100);
        int minIncrParallelism = jobEntry.getRescalingOutStepSlots();
        if (incrParallelism < minIncrParallelism) {
            incrParallelism = minIncrParallelism;
        }
        int finalParallelism = maxPartitionSize > 0 ? Math.min(origin + incrParallelism, maxPartitionSize) : origin + incrParallelism;
        return Math.min(finalParallelism, jobEntry.getMaxSlots());
    }
}
