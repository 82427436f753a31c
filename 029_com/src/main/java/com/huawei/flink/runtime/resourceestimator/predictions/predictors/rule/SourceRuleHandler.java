/*
 * Scales out a job when an operator's pending records exceed the configured threshold, then
 * spreads that growth to its consumers. calcParallelism walks the vertices in topological order so
 * that each scaled vertex records its growth ratio in rescalingOutRatio before any consumer reads
 * it. A scaled vertex is set to the smaller of max slots and its largest partition count. A
 * downstream vertex without configured parallelism is multiplied by the largest ratio among its
 * producers. If no ratio was recorded, or an input vertex has no partition count, the decision
 * passes to next().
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

public class SourceRuleHandler extends AbstractRuleHandler {
    private static final Logger LOG = LoggerFactory.getLogger(SourceRuleHandler.class);

    public SourceRuleHandler(ScalingJobEntry jobEntry, Configuration config) {
        super(jobEntry, config);
    }

    @Override
    public Map<JobVertexID, Integer> calcParallelism() {
        JobGraph oldGraph = jobEntry.getOldGraph();
        Map<JobVertexID, RuleVertexEstimations> info = jobEntry.getInfo();

        Map<JobVertexID, Integer> parallelismMap = new HashMap<>();
        Map<JobVertexID, Integer> rescalingOutRatio = new HashMap<>();
        for (JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
            RuleVertexEstimations jvInfo = info.get(jv.getID());
            List<List<MetricSnapshot>> metricsForRules = jvInfo.getMetricsForRules();
            boolean rescalingOut = needRescalingOut(jv, metricsForRules);
            LOG.info("Operator {} metricsForRules {}", jv.getName(), metricsForRules);
            int maxPartitionSize = calcMaxPartitionSize(metricsForRules);
            // An input vertex without partition information ends this rule for the whole job, not
            // just for this vertex.
            if (maxPartitionSize <= 0 && jv.isInputVertex()) {
                // source存在不能使用分区的，则后续均不能扩容
                LOG.info("Current Operator {} has no maxPartition, not support rescaling", jv.getName());
                return next();
            }
            // rescalingOut
            if (rescalingOut) {
                // Example: maxSlots 20, 12 partitions and old parallelism 5 give 12 and an integer
                // ratio of 12/5 = 2; a ratio below 2 is stored but ignored downstream by the ratio
                // > 1 check.
                int parallelism = Math.min(jobEntry.getMaxSlots(), maxPartitionSize);
                // 当前source算子需要rescaling out，source增加倍数
                boolean sourceRescalingOut = parallelism != jv.getParallelism();
                int scalingRate = parallelism / jv.getParallelism();
                if (sourceRescalingOut) {
                    rescalingOutRatio.put(jv.getID(), scalingRate);
                }
                LOG.info("Operator {} rescaling out, new parallelism {}, old parallelism {}",
                    jv.getName(), parallelism, jv.getParallelism());
                parallelismMap.put(jv.getID(), parallelism);
                continue;
            }

            // 上游如果有rescale out，则本算子按上游的最大比例扩容
            int ratioMax = 1;
            // Takes the largest ratio above 1 among the producers of every input edge; ratioMax
            // stays 1 if none grew.
            for (JobEdge edge : jv.getInputs()) {
                Integer ratio = rescalingOutRatio.get(edge.getSource().getProducer().getID());
                if (ratio != null && ratio > 1) {
                    ratioMax = Math.max(ratio, ratioMax);
                }
            }

            // Vertices with explicitly configured parallelism keep it. Example: old parallelism 3
            // and ratio 2 give 6; a sink with 4 partitions drops to 4, then maxSlots caps the
            // result.
            if (!jv.isParallelismConfigured() && ratioMax > 1) {
                int parallelism = jv.getParallelism() * ratioMax;
                // 除了sink节点可能会限制外，其他节点都不可以进行限制
                if (maxPartitionSize > 0 && jv.isOutputVertex()) {
                    parallelism = Math.min(parallelism, maxPartitionSize);
                }
                parallelism = Math.min(parallelism, jobEntry.getMaxSlots());
                parallelismMap.put(jv.getID(), parallelism);
                // Storing the ratio lets the growth cascade to this vertex's own consumers further
                // down the topological order.
                rescalingOutRatio.put(jv.getID(), ratioMax);
            } else {
                parallelismMap.put(jv.getID(), jv.getParallelism());
            }
        }

        // Any recorded ratio, even 1 or 0, makes this handler return its map; a failed
        // checkMinTaskManager only adds a warning and the same map is returned.
        if (!rescalingOutRatio.isEmpty()) {
            LOG.info("SourceRuleHandler {}", parallelismMap);
            if (checkMinTaskManager(parallelismMap)) {
                return parallelismMap;
            }
            LOG.warn("Parallelism {} is less then {}", parallelismMap, minParallelism);
            return parallelismMap;
        }
        return next();
    }

    /**
     * 超过阈值则需要扩容
     * 注：任一指标的pendingRecords按万计超过配置值，则认为需要扩容
     *
     * @param jv jv
     * @param metricsForRules metricsForRules
     * @return boolean
     */
    private boolean needRescalingOut(JobVertex jv, List<List<MetricSnapshot>> metricsForRules) {
        if (metricsForRules.isEmpty()) {
            return false;
        }
        int pendingRecords = jobEntry.getScalingOutPendingRecords();
        for (List<MetricSnapshot> metricSnapshotList : metricsForRules) {
            for (MetricSnapshot metrics : metricSnapshotList) {
                // Example: threshold 5 with 60000 pending records gives 6.0 > 5 and returns true;
                // 50000 gives 5.0, which does not.
                if (metrics.getPendingRecords() / 10000.0 > pendingRecords) {
                    LOG.info("Operator {} has pendingRecords {} and need rescaling out", jv.getName(),
                        metrics.getPendingRecords());
                    return true;
                }
            }
        }
        return false;
    }
}
