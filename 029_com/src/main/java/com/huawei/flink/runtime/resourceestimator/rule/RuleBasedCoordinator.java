package com.huawei.flink.runtime.resourceestimator.rule;

import java.util.List;
import java.util.Map;

import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.jetbrains.annotations.NotNull;

/**
 * Supplies per-vertex rule information keyed by JobVertexID, the same map type that
 * ScalingJobEntry holds and that SourceRuleHandler looks up for every vertex in the graph.
 */
public interface RuleBasedCoordinator {
    /**
     * updateMetrics
     *
     * @param graph 作业的JobGraph
     */
    void updateMetrics(JobGraph graph);

    /**
     * 获取各算子的规则信息
     *
     * @return rule information
     */
    Map<JobVertexID, RuleVertexEstimations> getJobVerticesInformation();

    /**
     * update parallelism
     *
     * @param parallelism new parallelism
     */
    void updateParallelism(Map<JobVertexID, Integer> parallelism);

    /**
     * init coordinator
     *
     * @param jobVertices job vertex list
     * @param interval time interval
     */
    void initCoordinator(@NotNull List<JobVertex> jobVertices, long interval);

    /**
     * clean metrics for job
     *
     * @param jobGraph jobGraph
     */
    void cleanMetricsForJob(JobGraph jobGraph);
}
