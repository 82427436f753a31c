/*
 * Runs rule-based rescaling against a live MiniCluster and a second, construction-only case. The
 * first test submits an endless job and asks the provider created from that cluster's
 * MetricFetcher for new parallelism, cancelling the provider afterwards. It then reads the same
 * job through RuleMetricsRequester until every subtask reports working time, and finally cleans
 * the job's metrics. The second test checks that the factory refuses a task-manager range that
 * does not fit the job's slot sharing groups.
 */
package com.huawei.flink.runtime.rescaling.provider.rule;

import com.huawei.flink.configuration.RuleRescalingOptions;
import com.huawei.flink.runtime.resourceestimator.rule.metrics.RuleMetricsRequesterFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rescaling.RescalingMiniCluster;
import org.apache.flink.runtime.rescaling.provider.RescaleProvider;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequester;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.DiscardingSink;
import org.junit.jupiter.api.Test;

import static org.apache.flink.runtime.rescaling.RescalingMiniCluster.endlessJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J4 (029_com J1): rule-based autoscaling of a running job. Host: a MiniCluster and a
 * MetricFetcher over it, read by the written RuleMetricsRequester.
 */
class RuleFlowRescaleProviderTest {

    @Test
    void timetableAddsSlotsToUnpinnedVerticesOfRunningJob() throws Exception {
        Configuration config = new Configuration();
        // Port 0 lets the REST endpoint bind to any free port, so parallel test runs do not
        // collide.
        config.set(RestOptions.BIND_PORT, "0");
        try (RescalingMiniCluster cluster = new RescalingMiniCluster(config, 4)) {
            cluster.start();
            JobGraph job = endlessJob(2, 0);   // source pinned at 1, map and sink at 2
            cluster.submitJob(job).get();
            MetricFetcher fetcher = cluster.metricFetcher();
            RescaleProvider provider = new RuleFlowRescaleProviderFactory().createInstance(job, config, fetcher, null);
            Map<JobVertexID, Integer> parallelism;
            // The finally block cancels the provider even when a call or assertion fails.
            try {
                // no timetable yet: no change; the timetable of the next call is still taken
                assertTrue(provider.getNewParallelismForJob(job, Collections.singletonList(job), 0, 100, 0).isEmpty());
                parallelism = provider.getNewParallelismForJob(job, Collections.singletonList(job), 0, 100, 2);
            } finally {
                provider.cancel();
            }
            List<JobVertex> vertices = job.getVerticesSortedTopologicallyFromSources();
            // Map equality requires exactly these two entries. The source stays at 1, the next
            // vertex in topological order goes to 4, and an entry for any other vertex would fail
            // the test.
            assertEquals(Map.of(vertices.get(0).getID(), 1, vertices.get(1).getID(), 4), parallelism);

            // A separate requester reads from the same fetcher the provider used.
            MetricsRequester requester = new RuleMetricsRequesterFactory(fetcher).create();
            Map<JobVertexID, List<List<MetricSnapshot>>> metrics = new HashMap<>();
            // A subtask that has not reported busy time yet reads as 0. The loop therefore waits
            // until the second vertex has snapshots and every subtask shows nonzero working time.
            // The loop has no bound of its own.
            while (metrics.get(vertices.get(1).getID()) == null
                    || metrics.get(vertices.get(1).getID()).stream().anyMatch(s -> s.get(0).getWorkingTimeNs() == 0)) {
                requester.update();
                // The pause leaves the fetcher time for a new update between polls.
                Thread.sleep(200);
                metrics = requester.requestMetricsForJob(job);
            }
            // One list per subtask, so a size of 1 means the source runs a single subtask.
            assertEquals(1, metrics.get(vertices.get(0).getID()).size());
            for (List<MetricSnapshot> subtask : metrics.get(vertices.get(1).getID())) {
                MetricSnapshot snapshot = subtask.get(0);
                assertTrue(snapshot.getNumRecordsIn() > 0);
                // The busy ratio is busy milliseconds per second divided by 10, which maps 0 to
                // 1000 ms onto 0 to 100.
                assertTrue(snapshot.getBusyRatio() >= 0 && snapshot.getBusyRatio() <= 100);
                // No operator of this vertex reports partitionSize, so the requester falls back to
                // -1.
                assertEquals(-1, snapshot.getPartitionSize());
            }
            // Cleaning records the fetcher's last update time. With no update in between, the next
            // request must come back empty.
            requester.cleanMetricsForJob(job.getJobID());
            assertTrue(requester.requestMetricsForJob(job).isEmpty());
        }
    }

    @Test
    void factoryRejectsTaskManagerRangeBelowSlotSharingGroups() {
        // Builds a job whose source and sink sit in two distinct slot sharing groups, a and b.
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        env.fromSequence(0, 1).slotSharingGroup("a").rebalance()
                .addSink(new DiscardingSink<>()).slotSharingGroup("b");
        JobGraph job = env.getStreamGraph().getJobGraph();
        Configuration config = new Configuration();
        // With a maximum of 3 and a minimum of 2, the factory must throw while creating the
        // instance. The null fetcher is never needed for this to happen.
        config.set(RuleRescalingOptions.TASK_MANAGER_MAX_NUM, 3);
        config.set(RuleRescalingOptions.TASK_MANAGER_MIN_NUM, 2);
        assertThrows(IllegalArgumentException.class,
                () -> new RuleFlowRescaleProviderFactory().createInstance(job, config, null, null));
    }
}
