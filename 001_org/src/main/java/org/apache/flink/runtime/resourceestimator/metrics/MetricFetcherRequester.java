package org.apache.flink.runtime.resourceestimator.metrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.flink.api.common.JobID;
import org.apache.flink.runtime.jobgraph.JobVertexID;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricFetcher;
import org.apache.flink.runtime.rest.handler.legacy.metrics.MetricStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class requests the metrics for a given job from the {@link MetricStore} of a {@link
 * MetricFetcher}, producing one snapshot per subtask of each requested operator.
 */
public class MetricFetcherRequester implements MetricsRequester {

    /** Logger for the class. */
    private static final Logger LOG = LoggerFactory.getLogger(MetricFetcherRequester.class);
    /** The {@link MetricFetcher} object used for metrics retrieval. */
    private final MetricFetcher metricFetcher;

    /**
     * Initialize the object with the {@link MetricFetcher} object.
     *
     * @param metricFetcher a {@link MetricFetcher} object used for metric retrieval.
     */
    public MetricFetcherRequester(MetricFetcher metricFetcher) {
        this.metricFetcher = metricFetcher;
    }

    /**
     * Request the metrics for a job using the {@link MetricFetcher} object.
     *
     * @param jobId the {@link JobID} of the job the metrics are requested for.
     * @param jobVertices a collection of all the operators ({@link JobVertexID}) from which metrics
     *     are requested from.
     * @return a set of {@link MetricSnapshot}. Note that the metrics may be partial, meaning report
     *     only the metrics from some operators.
     */
    @Override
    public HashMap<JobVertexID, List<List<MetricSnapshot>>> requestMetrics(
            JobID jobId, Collection<JobVertexID> jobVertices) {
        // The store is read once per call. A vertex with no task store is left out of the result,
        // so the returned map may lack some requested vertices.
        MetricStore metrics = metricFetcher.getMetricStore();
        // map < vertex-id, list< list<subtask, snapshot>>>
        HashMap<JobVertexID, List<List<MetricSnapshot>>> vertexSnapshots = new HashMap<>();
        for (JobVertexID id : jobVertices) {
            MetricStore.TaskMetricStore store =
                    metrics.getTaskMetricStore(jobId.toHexString(), id.toHexString());
            // A missing store is skipped rather than stored as an empty list, so callers must
            // check containsKey before treating a vertex as measured.
            if (store == null) {
                LOG.debug("Store is null for vertex: " + id);
                continue;
            }
            List<List<MetricSnapshot>> snapshots = new ArrayList<>();
            boolean complete = true;
            for (MetricStore.ComponentMetricStore subtask :
                    store.getAllSubtaskMetricStores().values()) {
                // All five metrics must be present and numeric. If one is absent, the vertex is
                // left out of the result; if one is unparsable, parsing throws and the whole
                // request fails, not just this subtask.
                if (subtask.metrics.get("numRecordsIn") == null
                        || subtask.metrics.get("numRecordsOut") == null
                        || subtask.metrics.get("workingTimeNs") == null
                        || subtask.metrics.get("numRecordsInPerSecond") == null
                        || subtask.metrics.get("numRecordsOutPerSecond") == null) {
                    complete = false;
                    break;
                }
                long numRecordsIn = Long.parseLong(subtask.metrics.get("numRecordsIn"));
                long numRecordsOut = Long.parseLong(subtask.metrics.get("numRecordsOut"));
                long workingTimeNs = Long.parseLong(subtask.metrics.get("workingTimeNs"));
                double numRecordsInPerSec =
                        Double.parseDouble(subtask.metrics.get("numRecordsInPerSecond"));
                double numRecordsOutPerSec =
                        Double.parseDouble(subtask.metrics.get("numRecordsOutPerSecond"));
                // The inner list allows several snapshots per subtask, but here it always holds
                // exactly one. Its timestamp is the time of this read, not the time the metric was
                // reported.
                snapshots.add(
                        Collections.singletonList(
                                new MetricSnapshot(
                                        System.currentTimeMillis(),
                                        numRecordsIn,
                                        numRecordsOut,
                                        workingTimeNs,
                                        numRecordsInPerSec,
                                        numRecordsOutPerSec)));
            }
            if (!complete) {
                LOG.debug("Metrics incomplete for vertex: " + id);
                continue;
            }
            LOG.debug("Gathered metrics for " + snapshots.size() + " subtasks of " + jobId);
            // Only vertices with a store get an entry; a store with no subtasks still yields an
            // empty list.
            vertexSnapshots.put(id, snapshots);
        }
        return vertexSnapshots;
    }

    /**
     * Clean the metrics of a job.
     *
     * @param jobId the {@link JobID} of the job.
     */
    @Override
    public void cleanMetricsForJob(JobID jobId) {
        // This removes the job's entries from the fetcher's shared store, so later requests for
        // the job return nothing until metrics arrive again.
        this.metricFetcher.getMetricStore().cleanMetricsOfJob(jobId.toHexString());
    }
}
