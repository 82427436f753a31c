/*
 * Checks how the data-flow estimator turns source and map rates into the map's parallelism. One
 * case runs an endless job on a local cluster and polls the metric fetcher until the map reports
 * work. It then gives the provider's models time to collect readings and asks for a rescaled job
 * that must use exactly three slots. The other cases pass fixed rates through a dummy prediction
 * coordinator straight into calcParallelism and check how the slot bounds cap or raise the map's
 * count.
 */
package org.apache.flink.runtime.resourceestimator;

import com.huawei.flink.runtime.resourceestimator.rule.metrics.RuleMetricsRequesterFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rescaling.RescalingMiniCluster;
import org.apache.flink.runtime.rescaling.provider.DataFlowRescaleProviderFactory;
import org.apache.flink.runtime.rescaling.provider.RescaleProvider;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequesterFactory;
import org.apache.flink.runtime.resourceestimator.predictions.DummyPredictionCoordinator;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.DiscardingSink;
import org.junit.jupiter.api.Test;

import static org.apache.flink.runtime.rescaling.RescalingMiniCluster.endlessJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * J3 of 001_org and 029_com: the data-flow estimate turns live subtask metrics into a rescaled
 * graph, through 030_flink's predictors. Host: a MiniCluster and a MetricFetcher over it.
 */
class DataFlowEstimatorTest {

    @Test
    void liveMetricsSizeTheMapToFillSlots() throws Exception {
        Configuration config = new Configuration();
        // Port 0 lets the REST endpoint bind any free port, so the metric fetcher works without a
        // fixed port.
        config.set(RestOptions.BIND_PORT, "0");
        // Try-with-resources closes the cluster even when an assertion fails inside.
        try (RescalingMiniCluster cluster = new RescalingMiniCluster(config, 4)) {
            cluster.start();
            JobGraph job = RescalingMiniCluster.endlessJob(2, 5);
            cluster.submitJob(job).get();
            MetricFetcher fetcher = cluster.metricFetcher();
            MetricsRequesterFactory requesters = new RuleMetricsRequesterFactory(fetcher);
            // Index 0 in topological order is the source and index 1 the map, which the final
            // assertion of two parallelisms relies on.
            JobVertex map = job.getVerticesSortedTopologicallyFromSources().get(1);
            // The lookup yields null until the map's metrics first arrive, which reportsWork
            // treats as not ready, so the loop keeps polling.
            while (!reportsWork(requesters.create().requestMetricsForJob(job).get(map.getID()))) {
                // Refreshes the fetcher's store; without it each request would see the same stale
                // readings.
                fetcher.update();
                Thread.sleep(200);
            }
            // Created only once both subtasks report work, so the provider's first readings are
            // non-zero.
            RescaleProvider provider = new DataFlowRescaleProviderFactory(requesters)
                    .createInstance(cluster.blobServer, job, EstimationConfidenceLevel.LOW);
            // the estimator updates its models after 15 s
            for (int second = 0; second < 18; second++) {
                // Eighteen one-second rounds run past the 15 s update point, each refreshing the
                // fetcher so the models get fresh readings.
                fetcher.update();
                Thread.sleep(1000);
            }
            // three slots to fill: the rate read from the metrics is raised until the map takes them (unread,
            // the map's throughput would be unbounded and the map would stay at 1)
            Optional<JobGraph> rescaled = provider.getRescaledJob(job, List.of(), 3, 3);
            // get() throws if the provider returned no job, which fails the test; [1, 3] means the
            // source stays at 1 and the map takes all three slots.
            assertEquals(List.of(1, 3), rescaled.get().getVerticesSortedTopologicallyFromSources().stream()
                    .map(JobVertex::getParallelism).collect(java.util.stream.Collectors.toList()));
        }
    }

    /**
     * True only when the map has exactly two subtask lists and the first snapshot of each shows
     * records in and working time above zero.
     */
    private static boolean reportsWork(List<List<MetricSnapshot>> subtasks) {
        return subtasks != null && subtasks.size() == 2
                && subtasks.stream().allMatch(s -> s.get(0).getNumRecordsIn() > 0 && s.get(0).getWorkingTimeNs() > 0);
    }

    /**
     * Gives the first two vertices in topological order 1.0 as the first argument and their rate
     * as the second; the ceil(1000 / 300) case below shows the map's count comes from source rate
     * over map rate.
     */
    private static HashMap<JobVertexID, JobVertexEstimations> estimations(JobGraph job, double sourceRate, double mapRate) {
        List<JobVertex> vertices = job.getVerticesSortedTopologicallyFromSources();
        HashMap<JobVertexID, JobVertexEstimations> info = new HashMap<>();
        info.put(vertices.get(0).getID(), new JobVertexEstimations(1.0, sourceRate));
        info.put(vertices.get(1).getID(), new JobVertexEstimations(1.0, mapRate));
        return info;
    }

    /**
     * Returns only the map's entry from the per-vertex map that calcParallelism builds.
     */
    private static int mapParallelism(DataFlowEstimator estimator, JobGraph job, HashMap<JobVertexID, JobVertexEstimations> info, int min, int max) {
        return estimator.calcParallelism(job, info, min, max).get(job.getVerticesSortedTopologicallyFromSources().get(1).getID());
    }

    @Test
    void parallelismFollowsRateWithinSlotBounds() {
        JobGraph job = endlessJob(1, 0);
        HashMap<JobVertexID, JobVertexEstimations> info = estimations(job, 1000, 300);
        // The coordinator is built on the same estimations the calls pass in, so both views of the
        // rates agree.
        DataFlowEstimator estimator = new DataFlowEstimator(new DummyPredictionCoordinator(info), job);
        assertEquals(4, mapParallelism(estimator, job, info, -1, -1));   // ceil(1000 / 300)
        assertEquals(8, mapParallelism(estimator, job, info, 8, 8));     // rate raised until 8 slots are used
        assertEquals(2, mapParallelism(estimator, job, info, 0, 2));     // the most rate 2 slots carry
        // A minimum of 3 above a maximum of 2 is refused rather than clamped.
        assertThrows(IllegalStateException.class, () -> estimator.calcParallelism(job, info, 3, 2));
    }

    @Test
    void everyVertexGetsOneWhenSlotGroupsExceedMaxSlots() {
        // Rebalance keeps the source apart from the map, while the map and sink share group "b"
        // and parallelism 5 and so chain into one vertex, giving a graph of two vertices in two
        // slot sharing groups.
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        env.fromSequence(0, 1).slotSharingGroup("a").rebalance().map(x -> x).slotSharingGroup("b").setParallelism(5)
                .addSink(new DiscardingSink<>()).slotSharingGroup("b").setParallelism(5);
        JobGraph job = env.getStreamGraph().getJobGraph();
        // Source rate 1000 against map rate 1 would ask for 1000 map subtasks.
        HashMap<JobVertexID, JobVertexEstimations> info = estimations(job, 1000, 1);
        Map<JobVertexID, Integer> parallelism =
                new DataFlowEstimator(new DummyPredictionCoordinator(info), job).calcParallelism(job, info, 0, 1);
        // Both vertices fall back to 1, even the map set to 5; since all values are equal, the
        // map's iteration order does not matter.
        assertEquals(Collections.nCopies(2, 1), List.copyOf(parallelism.values()));
    }
}
