/*
 * Adapts a DataFlowEstimator to the RescaleProvider contract: rescale requests go to the
 * estimator's evaluate together with the blob server held here, and change notifications go to
 * updateParallelism.
 */
package org.apache.flink.runtime.rescaling.provider;

import java.util.List;
import java.util.Optional;

import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.resourceestimator.DataFlowEstimator;
import org.apache.flink.util.FlinkException;

public class DataFlowRescaleProvider implements RescaleProvider {
    private final BlobServer blobServer;
    private final DataFlowEstimator rescaler;

    public DataFlowRescaleProvider(BlobServer blobServer, DataFlowEstimator rescaler) {
        this.blobServer = blobServer;
        this.rescaler = rescaler;
    }

    @Override
    public Optional<JobGraph> getRescaledJob(
            JobGraph jobGraph,
            List<JobGraph> historyJobs,
            int minSlots,
            int maxSlots)
            throws FlinkException {
        // Slot bounds pass through unchanged; whether a rescaled graph comes back, and what it
        // holds, is decided by the estimator.
        return rescaler.evaluate(jobGraph, blobServer, minSlots, maxSlots);
    }

    @Override
    public void notifyParallelismChanged(final JobGraph newJobGraph) {
        // Hands the newly deployed graph to the estimator; this provider keeps no parallelism
        // state of its own.
        rescaler.updateParallelism(newJobGraph);
    }
}
