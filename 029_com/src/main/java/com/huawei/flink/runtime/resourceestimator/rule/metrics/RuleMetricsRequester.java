package com.huawei.flink.runtime.resourceestimator.rule.metrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.flink.api.common.JobID;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.metrics.MetricNames;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequester;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricStore;

/**
 * Reads one snapshot per subtask, in subtask order, from the {@link MetricStore} of a {@link
 * MetricFetcher}. Working time is the subtask's accumulated busy time; busy and back-pressured
 * time per second become percent. Pending records and the partition count come from the metrics
 * of the task's operators that end in "pendingRecords" and "partitionSize" (-1 without one). A
 * metric not reported yet reads as 0.
 */
public class RuleMetricsRequester implements MetricsRequester {

    private static final String PARTITION_SIZE = "partitionSize";

    private final MetricFetcher metricFetcher;

    /**
     * Fetcher update time at which a job's metrics were cleaned: nothing is answered for the job
     * until the fetcher has updated since.
     */
    private final Map<JobID, Long> cleanedJobs = new HashMap<>();

    public RuleMetricsRequester(MetricFetcher metricFetcher) {
        this.metricFetcher = metricFetcher;
    }

    @Override
    public void update() {
        metricFetcher.update();
    }

    @Override
    public HashMap<JobVertexID, List<List<MetricSnapshot>>> requestMetrics(
            JobID jobId, Collection<JobVertexID> jobVertices) {
        HashMap<JobVertexID, List<List<MetricSnapshot>>> vertexSnapshots = new HashMap<>();
        Long cleanedAt = cleanedJobs.get(jobId);
        if (cleanedAt != null && metricFetcher.getLastUpdateTime() <= cleanedAt) {
            return vertexSnapshots;
        }
        MetricStore store = metricFetcher.getMetricStore();
        for (JobVertexID id : jobVertices) {
            MetricStore.TaskMetricStore task = store.getTaskMetricStore(jobId.toHexString(), id.toHexString());
            if (task == null) {
                continue;
            }
            List<List<MetricSnapshot>> snapshots = new ArrayList<>();
            for (MetricStore.SubtaskMetricStore subtask : new TreeMap<>(task.getAllSubtaskMetricStores()).values()) {
                snapshots.add(Collections.singletonList(snapshot(subtask)));
            }
            vertexSnapshots.put(id, snapshots);
        }
        return vertexSnapshots;
    }

    private static MetricSnapshot snapshot(MetricStore.ComponentMetricStore subtask) {
        return new MetricSnapshot(
                System.currentTimeMillis(),
                (long) number(subtask, MetricNames.IO_NUM_RECORDS_IN),
                (long) number(subtask, MetricNames.IO_NUM_RECORDS_OUT),
                (long) number(subtask, MetricNames.ACC_TASK_BUSY_TIME) * 1_000_000L,
                number(subtask, MetricNames.IO_NUM_RECORDS_IN_RATE),
                number(subtask, MetricNames.IO_NUM_RECORDS_OUT_RATE),
                (int) (number(subtask, MetricNames.TASK_BUSY_TIME) / 10),
                (int) (number(subtask, MetricNames.TASK_BACK_PRESSURED_TIME) / 10),
                (long) operatorMetric(subtask, MetricNames.PENDING_RECORDS, 0),
                (int) operatorMetric(subtask, PARTITION_SIZE, -1));
    }

    private static double number(MetricStore.ComponentMetricStore subtask, String name) {
        double value = Double.parseDouble(subtask.getMetric(name, "0"));
        return Double.isNaN(value) ? 0 : value;
    }

    /**
     * Operator metrics stand in the subtask's store as "operatorName.metricName"; the largest
     * value of the task's operators is taken.
     */
    private static double operatorMetric(MetricStore.ComponentMetricStore subtask, String name, double absent) {
        return subtask.metrics.entrySet().stream()
                .filter(e -> e.getKey().endsWith("." + name))
                .mapToDouble(e -> Double.parseDouble(e.getValue()))
                .max()
                .orElse(absent);
    }

    @Override
    public void cleanMetricsForJob(JobID jobId) {
        cleanedJobs.put(jobId, metricFetcher.getLastUpdateTime());
    }
}
