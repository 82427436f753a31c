package org.apache.flink.runtime.rescaling;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;

/**
 * Slot arithmetic of the rule-based rescaling, on parallelism maps keyed by vertex.
 */
public class RescalingUtils {

    public static int calculateMinimalSlotRequirements(JobGraph jobGraph) {
        return RedeploymentUtils.calculateMinimalSlotRequirements(jobGraph);
    }

    public static int calculateSlotRequirements(JobGraph jobGraph, Map<JobVertexID, Integer> parallelism) {
        return RedeploymentUtils.calculateSlotRequirements(jobGraph, new HashMap<>(parallelism));
    }

    /**
     * Raises the vertices that may be rescaled by one subtask at a time, in topological order and
     * within their max parallelism, until the job needs minSlots slots. The raises are written
     * into parallelism and counted per vertex in added. False when no vertex can grow any more.
     */
    public static boolean distributeExtraSlot(
            JobGraph jobGraph,
            Map<JobVertexID, Integer> parallelism,
            int minSlots,
            Optional<Map<JobVertexID, Integer>> added) {
        boolean raised = true;
        while (calculateSlotRequirements(jobGraph, parallelism) < minSlots) {
            if (!raised) {
                return false;
            }
            raised = false;
            for (JobVertex jv : jobGraph.getVerticesSortedTopologicallyFromSources()) {
                int current = parallelism.getOrDefault(jv.getID(), jv.getParallelism());
                if (jv.isParallelismConfigured()
                        || (jv.getMaxParallelism() != -1 && current >= jv.getMaxParallelism())) {
                    continue;
                }
                parallelism.put(jv.getID(), current + 1);
                added.ifPresent(a -> a.merge(jv.getID(), 1, Integer::sum));
                raised = true;
                if (calculateSlotRequirements(jobGraph, parallelism) >= minSlots) {
                    return true;
                }
            }
        }
        return true;
    }
}
