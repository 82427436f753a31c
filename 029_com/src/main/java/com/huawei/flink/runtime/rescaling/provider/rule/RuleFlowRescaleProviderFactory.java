/*
 * Builds the rule-based rescale provider for a job, but first checks that the configured
 * task-manager range leaves room for the job's scalable slot sharing groups. createInstance counts
 * the distinct slot sharing groups among vertices whose parallelism is not fixed. If max minus min
 * is smaller than that count, it logs the problem and throws IllegalArgumentException. Otherwise
 * it builds a metrics requester from the metric fetcher, passes it to a prediction coordinator,
 * passes that to a rule-based estimator, and wraps the estimator in RuleFlowRescaleProvider.
 */
package com.huawei.flink.runtime.rescaling.provider.rule;

import com.huawei.flink.configuration.RuleRescalingOptions;
import com.huawei.flink.runtime.resourceestimator.rule.RuleBasedEstimator;
import com.huawei.flink.runtime.resourceestimator.rule.RulePredictionCoordinatorImpl;
import com.huawei.flink.runtime.resourceestimator.rule.metrics.RuleMetricsRequesterFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobmanager.scheduler.SlotSharingGroup;
import org.apache.flink.runtime.metrics.groups.RedeployingJobMetricGroup;
import org.apache.flink.runtime.rescaling.provider.RescaleProvider;
import org.apache.flink.runtime.rescaling.provider.RescaleProviderFactory;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName RuleFlowRescaleProviderFactory
 */
public class RuleFlowRescaleProviderFactory implements RescaleProviderFactory {

    private static final Logger LOG = LoggerFactory.getLogger(RuleFlowRescaleProviderFactory.class);

    /**
     * Create an instance of the RescaleProvider.
     *
     * @param initialJob job graph
     * @param config configuration
     * @param metricFetcher metric fetcher
     * @param metricGroup RedeployingJobMetricGroup
     * @return RescaleProvider instance
     */
    @Override
    public RescaleProvider createInstance(JobGraph initialJob, Configuration config, MetricFetcher metricFetcher, RedeployingJobMetricGroup metricGroup) {
        // Both task-manager bounds come from the configuration, and their difference must be at
        // least one per scalable sharing group.
        int maxTMNum = config.getInteger(RuleRescalingOptions.TASK_MANAGER_MAX_NUM);
        int minTMNum = config.getInteger(RuleRescalingOptions.TASK_MANAGER_MIN_NUM);
        int numShareGroup = calcNumOfShareGroup(initialJob);
        // Example: maxNum 10 and minNum 4 leave 6, so up to 6 scalable sharing groups pass and 7
        // groups throw. A vertex with configured parallelism adds no group.
        if (maxTMNum - minTMNum < numShareGroup) {
            LOG.error("Not satisfied the condition 'taskmanager.maxNum - taskmanager.minNum >= The num of " + "sharegroup'");
            throw new IllegalArgumentException(
                    "Not satisfied the condition 'taskmanager.maxNum - taskmanager.minNum >= The num of " + "sharegroup'");
        }
        // Each layer takes the one built inside it, and the coordinator and estimator get the same
        // initial job graph.
        return new RuleFlowRescaleProvider(new RuleBasedEstimator(
                new RulePredictionCoordinatorImpl(new RuleMetricsRequesterFactory(metricFetcher).create(), initialJob), initialJob, config));
    }

    /**
     * Counts distinct slot sharing groups by their id string, so several vertices in one group
     * count once. Vertices with configured parallelism are skipped because the rule handlers keep
     * their parallelism as it is.
     */
    private Integer calcNumOfShareGroup(JobGraph jobGraph) {
        Set<String> slotSharingGroups = new HashSet<>();
        Iterable<JobVertex> vertices = jobGraph.getVerticesSortedTopologicallyFromSources();
        for (JobVertex jv : vertices) {
            if (jv.isParallelismConfigured()) {
                LOG.info("Operator {} can not scale, skip...", jv.getName());
                continue;
            }
            SlotSharingGroup slotSharingGroup = jv.getSlotSharingGroup();
            String slotSharingGroupId = slotSharingGroup.getSlotSharingGroupId().toString();
            slotSharingGroups.add(slotSharingGroupId);
        }
        return slotSharingGroups.size();
    }

    /**
     * Gets the provider name.
     *
     * @return the provider name
     */
    @Override
    public String getProviderName() {
        return "Rule-based rescale provider";
    }
}
