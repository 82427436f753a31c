/*
 * Shared base for rule handlers that are linked in a chain of responsibility. Each handler
 * computes a vertex-to-parallelism map from the shared ScalingJobEntry. When its rule does not
 * apply, it calls next() to hand the decision to the following handler. Subclasses use
 * calRescalingOut to raise a vertex's parallelism by a configured percentage with a minimum step.
 * They use calcMaxPartitionSize to cap that growth by observed partition sizes, and
 * checkMinTaskManager to test the result against the job's minimum slots.
 */
package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import com.huawei.flink.configuration.RuleRescalingOptions;

import java.util.List;
import java.util.Map;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName AbstractRuleHandler
 */
public abstract class AbstractRuleHandler implements RuleHandler {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractRuleHandler.class);

    protected RuleHandler nextRuleHandler;
    /**
     * RuleHandlerFactory passes one entry to all handlers of a chain, so they read the same graph,
     * metrics and limits.
     */
    protected ScalingJobEntry jobEntry;
    protected Configuration config;
    protected int maxParallelism;
    protected int minParallelism;

    public AbstractRuleHandler(ScalingJobEntry jobEntry, Configuration config) {
        this.jobEntry = jobEntry;
        this.config = config;

    }

    @Override
    public abstract Map<JobVertexID, Integer> calcParallelism();

    /**
     * To next
     *
     * @param handler handler
     */
    @Override
    public void setNext(RuleHandler handler) {
        // A null handler is ignored, so an existing successor is kept and a chain end stays null.
        if (handler == null) {
            return;
        }
        this.nextRuleHandler = handler;
    }

    /**
     * Returns null at the end of the chain, so the first handler's caller gets null when no rule
     * produced a result.
     */
    protected Map<JobVertexID, Integer> next() {
        if (nextRuleHandler == null) {
            return null;
        }
        LOG.info("next is {}", this.nextRuleHandler.getClass().getName());
        return nextRuleHandler.calcParallelism();
    }

    /**
     * Example: origin 8 with a 10 percent step gives ceil(0.8)=1, which is raised to a minimum
     * step of 2, giving 10. A partition cap of 6 would make it 6, and the result is capped by max
     * slots last. A maxPartitionSize of 0 means no partition cap. Vertices with configured
     * parallelism keep their value.
     */
    protected Integer calRescalingOut(JobVertex jv, Logger logger, int maxPartitionSize) {
        if (jv.isParallelismConfigured()) {
            logger.warn("Operator {} is not allow scaling", jv.getName());
            return jv.getParallelism();
        }
        int origin = jv.getParallelism();

        double percent = config.getDouble(RuleRescalingOptions.RESCALING_OUT_STEP);
        int incrParallelism = (int) Math.ceil(origin * percent / 100);
        int minIncrParallelism = config.getInteger(RuleRescalingOptions.RESCALING_OUT_STEP_SLOTS);
        if (incrParallelism < minIncrParallelism) {
            incrParallelism = minIncrParallelism;
        }
        logger.info("incrParallelism={}, minIncrParallelism={}, maxPartitionSize={}, origin={}", incrParallelism, minIncrParallelism, maxPartitionSize, origin);
        int finalParallelism = maxPartitionSize > 0 ? Math.min(origin + incrParallelism, maxPartitionSize) : origin
                + incrParallelism;
        return Math.min(finalParallelism, jobEntry.getMaxSlots());
    }


    /**
     * True when at least one vertex's parallelism reaches the job's minimum slots. False for a
     * null or empty map.
     */
    protected boolean checkMinTaskManager(Map<JobVertexID, Integer> parallelismMap) {
        if (parallelismMap == null || parallelismMap.isEmpty()) {
            LOG.warn("parallelismMap is null or empty");
            return false;
        }
        boolean res = false;
        for (Map.Entry<JobVertexID, Integer> entry : parallelismMap.entrySet()) {
            if (entry.getValue() >= jobEntry.getMinSlots()) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Takes the largest partition size over all snapshots and caps it at max slots. It yields 0
     * when there are no snapshots, and the scale-out calculation treats 0 as no cap.
     */
    protected Integer calcMaxPartitionSize(List<List<MetricSnapshot>> metricsForRules) {
        int maxPartitionSize = 0;
        for (List<MetricSnapshot> metricsForRulesList : metricsForRules) {
            if (metricsForRulesList.size() == 0) {
                continue;
            }
            for (MetricSnapshot metrics : metricsForRulesList) {
                maxPartitionSize = Math.max(metrics.getPartitionSize(), maxPartitionSize);
            }
        }
        return Math.min(maxPartitionSize, jobEntry.getMaxSlots());
    }
}
