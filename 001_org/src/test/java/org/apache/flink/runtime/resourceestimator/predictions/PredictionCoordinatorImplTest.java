/*
 * Drives the prediction coordinator with hand-made metric snapshots served by a stub requester,
 * calling updateModels once per set of readings and then reading the per-vertex estimations. The
 * stub returns the shared metrics map, so each test puts new readings there before every update.
 * The coordinator derives per-record processing times from the change in working time and records
 * in between updates. The cases cover the confidence level, a vertex whose counters stay at zero,
 * the counter reset after a rescale, and refused subtask counts.
 */
package org.apache.flink.runtime.resourceestimator.predictions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.flink.api.common.JobID;
import org.apache.flink.api.estimator.EstimationConfidenceLevel;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.resourceestimator.JobVertexEstimations;
import org.apache.flink.runtime.resourceestimator.metrics.MetricSnapshot;
import org.apache.flink.runtime.resourceestimator.metrics.MetricsRequester;
import org.junit.jupiter.api.Test;

import static org.apache.flink.runtime.rescaling.RescalingMiniCluster.endlessJob;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The models behind J3: 030_flink's rate and processing-time predictors as 001_org's coordinator
 * feeds them (source at 1 subtask, map at 1 subtask).
 */
class PredictionCoordinatorImplTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh job and an
     * empty metrics map.
     */
    private final JobGraph job = endlessJob(1, 0);
    private final JobVertexID source = job.getVerticesSortedTopologicallyFromSources().get(0).getID();
    private final JobVertexID map = job.getVerticesSortedTopologicallyFromSources().get(1).getID();
    /**
     * Returned as-is by the stub, so puts made after an update are what the next updateModels
     * reads.
     */
    private final HashMap<JobVertexID, List<List<MetricSnapshot>>> metrics = new HashMap<>();

    /**
     * Ignores the job ID and the vertex list and always serves the shared map; cleaning and update
     * do nothing.
     */
    private final MetricsRequester requester = new MetricsRequester() {
        @Override
        public HashMap<JobVertexID, List<List<MetricSnapshot>>> requestMetrics(JobID jobId, Collection<JobVertexID> vertices) {
            return metrics;
        }

        @Override
        public void cleanMetricsForJob(JobID jobId) {}

        @Override
        public void update() {}
    };

    /**
     * Each argument becomes one subtask holding a single snapshot, so the argument count is the
     * subtask count.
     */
    private static List<List<MetricSnapshot>> subtasks(MetricSnapshot... snapshots) {
        List<List<MetricSnapshot>> result = new java.util.ArrayList<>();
        for (MetricSnapshot snapshot : snapshots) {
            result.add(Collections.singletonList(snapshot));
        }
        return result;
    }

    /**
     * Stamps the current time and fixes the fifth field at 0; the arguments map to records in,
     * records out, working nanoseconds and out-rate per second.
     */
    private static MetricSnapshot reading(long in, long out, long workingNs, double outPerSec) {
        return new MetricSnapshot(System.currentTimeMillis(), in, out, workingNs, 0, outPerSec);
    }

    /**
     * All vertices of the job are registered as predictable before any update, at their job
     * parallelism of 1.
     */
    private PredictionCoordinatorImpl coordinator(EstimationConfidenceLevel level) {
        PredictionCoordinatorImpl coordinator = new PredictionCoordinatorImpl(requester, level);
        coordinator.addPredictableList(job.getVerticesSortedTopologicallyFromSources());
        return coordinator;
    }

    @Test
    void ratesAndProcessingTimesComeFromCounterDeltas() {
        PredictionCoordinatorImpl coordinator = coordinator(EstimationConfidenceLevel.LOW);
        // Source out-rates of 250 and then 100 leave the throughput at the higher 250.
        metrics.put(source, subtasks(reading(0, 1000, 0, 250)));
        // The first delta counts from zero: 2e9 ns over 1000 records is 2e6 ns, or 2 ms a record.
        metrics.put(map, subtasks(reading(1000, 3000, 2_000_000_000L, 0)));
        coordinator.updateModels(job);
        metrics.put(source, subtasks(reading(0, 2000, 0, 100)));
        // Second delta: (6e9 − 2e9) ns over (2000 − 1000) records is 4 ms a record; the ratio is
        // 4000 / 2000 = 2.0, and the median is 1e9 / √(8e12) ≈ 353.6 records per second.
        metrics.put(map, subtasks(reading(2000, 4000, 6_000_000_000L, 0)));
        coordinator.updateModels(job);

        HashMap<JobVertexID, JobVertexEstimations> info = coordinator.getJobVerticesInformation(0);
        assertEquals(250, info.get(source).getEstimatedRecordsThroughput(), 1e-6);   // highest out-rate seen
        assertEquals(2.0, info.get(map).getEstimatedOutputRatio(), 1e-9);           // latest out / in
        // deltas of 2 ms and 4 ms a record: the log-normal median is their geometric mean
        assertEquals(1e9 / Math.sqrt(2e6 * 4e6), info.get(map).getEstimatedRecordsThroughput(), 1e-6);

        // The same map readings at HIGH confidence must give a lower throughput than at LOW; the
        // source readings left from above are read again.
        PredictionCoordinatorImpl cautious = coordinator(EstimationConfidenceLevel.HIGH);
        metrics.put(map, subtasks(reading(1000, 3000, 2_000_000_000L, 0)));
        cautious.updateModels(job);
        metrics.put(map, subtasks(reading(2000, 4000, 6_000_000_000L, 0)));
        cautious.updateModels(job);
        assertTrue(cautious.getJobVerticesInformation(0).get(map).getEstimatedRecordsThroughput()
                < info.get(map).getEstimatedRecordsThroughput());
    }

    @Test
    void nothingInGivesRateZeroAndVertexWithoutMetricsIsSkipped() {
        PredictionCoordinatorImpl coordinator = coordinator(EstimationConfidenceLevel.LOW);
        // With nothing in and nothing out the ratio comes out 0 instead of a division by zero, and
        // the source, absent from the map, does not stop the update.
        metrics.put(map, subtasks(reading(0, 0, 0, 0)));
        coordinator.updateModels(job);
        assertEquals(0.0, coordinator.getJobVerticesInformation(0).get(map).getEstimatedOutputRatio());
    }

    @Test
    void rescaleResetsBaselinesAndSubtaskCountsAreChecked() {
        PredictionCoordinatorImpl coordinator = coordinator(EstimationConfidenceLevel.LOW);
        // The first reading gives 2 ms a record, as before.
        metrics.put(map, subtasks(reading(1000, 1000, 2_000_000_000L, 0)));
        coordinator.updateModels(job);
        coordinator.updateParallelism(Collections.singletonMap(map, 1));   // the rescaled job counts from 0
        // The counters are below the earlier 1000 records in, so they only make sense against the
        // reset baseline: 2e9 ns over 500 records is 4 ms, the same pair as above and so the same
        // median.
        metrics.put(map, subtasks(reading(500, 500, 2_000_000_000L, 0)));
        coordinator.updateModels(job);
        assertEquals(1e9 / Math.sqrt(2e6 * 4e6),
                coordinator.getJobVerticesInformation(0).get(map).getEstimatedRecordsThroughput(), 1e-6);

        // Two subtasks for a map registered at parallelism 1 make the update fail.
        metrics.put(map, subtasks(reading(1, 1, 1, 0), reading(1, 1, 1, 0)));
        assertThrows(IllegalStateException.class, () -> coordinator.updateModels(job));
        // A parallelism change for the source is refused here, while the map's change to 1 above
        // was accepted.
        assertThrows(IllegalStateException.class,
                () -> coordinator.updateParallelism(Collections.singletonMap(source, 2)));
    }
}
