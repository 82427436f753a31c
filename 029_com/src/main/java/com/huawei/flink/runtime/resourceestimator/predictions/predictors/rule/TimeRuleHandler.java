/*
 * Applies a timetable-driven scale-out while the schedule status is STARTING, and otherwise defers
 * to next(). It adds timetableData slots to each vertex without configured parallelism. If the
 * slot requirement of that plan exceeds max slots, it retries with one slot fewer, down to one.
 * The first plan that fits is returned if any vertex changes, otherwise an empty map; when no plan
 * fits, an empty map is returned too.
 */
package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import com.huawei.flink.runtime.resourceestimator.rule.TimeScheduleStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rescaling.RescalingUtils;

public class TimeRuleHandler extends AbstractRuleHandler {
    public TimeRuleHandler(ScalingJobEntry jobEntry, Configuration config) {
        super(jobEntry, config);
    }

    @Override
    public Map<JobVertexID, Integer> calcParallelism() {
        if (jobEntry.getScheduleStatus() != TimeScheduleStatus.STARTING) {
            return next();
        }
        JobGraph oldGraph = jobEntry.getOldGraph();
        Map<JobVertexID, Integer> parallelismMap = new HashMap<>();

        // 参考资源规划，并降级处理
        int timetableData = jobEntry.getTimetableData();
        // Example: timetableData 3 tries 3, 2, then 1 added slots; a value below 1 skips the loop
        // entirely.
        for (int addSlots = timetableData; addSlots >= 1; addSlots--) {
            Map<JobVertexID, Integer> result = generateParallelism(addSlots);
            int total = RescalingUtils.calculateSlotRequirements(jobEntry.getOldGraph(), result);
            if (total <= jobEntry.getMaxSlots()) {
                // 比较与原算子并行度之间是否存在差异
                for (JobVertex jv : oldGraph.getVerticesSortedTopologicallyFromSources()) {
                    if (jv.getParallelism() != result.get(jv.getID())) {
                        return result;
                    }
                }
                //不存在差异时，表明当前无需扩容
                return Collections.emptyMap();
            }
        }

        return parallelismMap;
    }

    private Map<JobVertexID, Integer> generateParallelism(int addSlots) {
        Map<JobVertexID, Integer> result = new HashMap<>();
        for (JobVertex jv : jobEntry.getOldGraph().getVerticesSortedTopologicallyFromSources()) {
            if (jv.isParallelismConfigured()) {
                result.put(jv.getID(), jv.getParallelism());
                continue;
            }
            // Example: parallelism 4 plus 2 slots gives 6, cut to 5 when maxParallelism is 5; -1
            // means no cap.
            int parallelism = addSlots + jv.getParallelism();
            if (jv.getMaxParallelism() != -1) {
                parallelism = Math.min(jv.getMaxParallelism(), parallelism);
            }
            result.put(jv.getID(), parallelism);
        }
        return result;
    }
}
