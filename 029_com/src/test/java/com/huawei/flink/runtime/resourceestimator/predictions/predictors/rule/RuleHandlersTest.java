package com.huawei.flink.runtime.resourceestimator.predictions.predictors.rule;

import com.huawei.flink.configuration.RuleRescalingOptions;
import com.huawei.flink.runtime.resourceestimator.rule.RuleBasedEstimator;
import com.huawei.flink.runtime.resourceestimator.rule.RulePredictionCoordinatorImpl;
import com.huawei.flink.runtime.resourceestimator.rule.RuleVertexEstimations;
import com.huawei.flink.runtime.resourceestimator.rule.TimeScheduleStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.JobID;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertex;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequester;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.DiscardingSink;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The rules behind J4: the handler chain (time, source backlog, back pressure, busy) on hand-made
 * subtask readings of a source → map → sink job at parallelism 10, with the default thresholds. The
 * source has a slot sharing group of its own, so the job needs source + map slots.
 */
class RuleHandlersTest {

    private final Configuration config = new Configuration();
    private final JobGraph job;
    private final List<JobVertex> vertices;

    RuleHandlersTest() {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        env.setParallelism(10);
        env.disableOperatorChaining();
        env.fromSequence(0, 1).slotSharingGroup("source").map(x -> x).returns(Long.class).slotSharingGroup("default")
                .addSink(new DiscardingSink<>());
        job = env.getStreamGraph().getJobGraph();
        vertices = job.getVerticesSortedTopologicallyFromSources();
    }

    /** One reading each for source, map and sink: busy %, back-pressured %, pending records, partitions. */
    private Map<JobVertexID, RuleVertexEstimations> readings(long[]... perVertex) {
        Map<JobVertexID, RuleVertexEstimations> info = new HashMap<>();
        for (int i = 0; i < perVertex.length; i++) {
            long[] r = perVertex[i];
            MetricSnapshot snapshot = new MetricSnapshot(0, 0, 0, 0, 0, 0, (int) r[0], (int) r[1], r[2], (int) r[3]);
            info.put(vertices.get(i).getID(), new RuleVertexEstimations(List.of(List.of(snapshot))));
        }
        return info;
    }

    private List<Integer> chain(Map<JobVertexID, RuleVertexEstimations> info) {
        ScalingJobEntry entry = new ScalingJobEntry(job, info, 0, 100, 0, TimeScheduleStatus.NO_STARTED, config);
        return inOrder(RuleHandlerFactory.initRuleHandlers(entry, config).calcParallelism());
    }

    private List<Integer> inOrder(Map<JobVertexID, Integer> parallelism) {
        if (parallelism == null) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        vertices.forEach(v -> result.add(parallelism.get(v.getID())));
        return result;
    }

    @Test
    void backPressureScalesTheChainBehindThePressuredVertex() {
        // high: +100 %, medium: +50 % (at least 4 subtasks); the sink follows the map's level
        assertEquals(List.of(10, 20, 20), chain(readings(new long[] {50, 60, 0, -1}, new long[] {50, 0, 0, -1}, new long[] {50, 0, 0, -1})));
        assertEquals(List.of(10, 15, 15), chain(readings(new long[] {50, 30, 0, -1}, new long[] {50, 0, 0, -1}, new long[] {50, 0, 0, -1})));
    }

    @Test
    void busyScalesOutHotVerticesAndInIdleOnesOnlyWithoutScaleOut() {
        assertEquals(List.of(10, 10, 14), chain(readings(new long[] {10, 0, 0, -1}, new long[] {50, 0, 0, -1}, new long[] {90, 0, 0, -1})));
        assertEquals(List.of(7, 10, 7), chain(readings(new long[] {10, 0, 0, -1}, new long[] {50, 0, 0, -1}, new long[] {10, 0, 0, -1})));
        assertNull(chain(readings(new long[] {50, 0, 0, -1}, new long[] {50, 0, 0, -1}, new long[] {50, 0, 0, -1})));
    }

    @Test
    void backloggedSourceGoesToItsPartitionsAndDownstreamFollows() {
        assertEquals(List.of(20, 20, 20), chain(readings(new long[] {50, 0, 200_000, 20}, new long[] {50, 0, 0, -1}, new long[] {50, 0, 0, -1})));
        // without partition information the source rule passes; nothing else applies
        assertNull(chain(readings(new long[] {50, 0, 200_000, -1}, new long[] {50, 0, 0, -1}, new long[] {50, 0, 0, -1})));
    }

    @Test
    void timetableIsLoweredUntilItFitsMaxSlots() {
        // +3 and +2 slots need 26 and 24 slots; +1 needs 22
        ScalingJobEntry entry = new ScalingJobEntry(job, Map.of(), 0, 22, 3, TimeScheduleStatus.STARTING, config);
        assertEquals(List.of(11, 11, 11), inOrder(new TimeRuleHandler(entry, config).calcParallelism()));
    }

    @Test
    void estimatorFitsHandlerResultIntoSlotBounds() {
        config.set(RuleRescalingOptions.RM_INTERVAL_RULE, Duration.ZERO);   // the full chain, not the real-time one
        MetricsRequester noMetrics = new MetricsRequester() {
            @Override
            public HashMap<JobVertexID, List<List<MetricSnapshot>>> requestMetrics(JobID jobId, Collection<JobVertexID> ids) {
                return new HashMap<>();
            }

            @Override
            public void cleanMetricsForJob(JobID jobId) {}

            @Override
            public void update() {}
        };
        RuleBasedEstimator estimator = new RuleBasedEstimator(new RulePredictionCoordinatorImpl(noMetrics, job), job, config);
        try {
            Map<JobVertexID, RuleVertexEstimations> pressured =
                    readings(new long[] {50, 60, 0, -1}, new long[] {50, 0, 0, -1}, new long[] {50, 0, 0, -1});
            // 10 + 20 slots exceed 16: the handler is rerun with lower bounds until 10 + 6 fit
            assertEquals(List.of(10, 6, 6), inOrder(estimator.calcParallelism(job, pressured, 0, 16, 0)));
            estimator.resetRuleHandler();
            // the source alone fills 10 slots, so no map parallelism fits: no result rather than one of 20 slots
            assertNull(estimator.calcParallelism(job, pressured, 0, 10, 0));
            estimator.resetRuleHandler();
            Map<JobVertexID, RuleVertexEstimations> idle =
                    readings(new long[] {10, 0, 0, -1}, new long[] {50, 0, 0, -1}, new long[] {10, 0, 0, -1});
            // 7 + 10 slots are below 20: one subtask at a time is added in topological order
            assertEquals(List.of(9, 11, 8), inOrder(estimator.calcParallelism(job, idle, 20, 100, 0)));
            assertEquals(Collections.nCopies(3, 1), inOrder(estimator.calcParallelism(job, idle, 0, 1, 0)));
        } finally {
            estimator.cancel();
        }
    }
}
