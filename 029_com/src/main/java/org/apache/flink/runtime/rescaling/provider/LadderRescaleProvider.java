/*
 * Moves job parallelism back and forth along a fixed list of values: each getRescaledJob call
 * returns the graph rewritten to the current rung, then moves the index one step, reversing at
 * either end so the sequence bounces; step and forward carry this position between calls.
 */
package org.apache.flink.runtime.rescaling.provider;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.flink.runtime.blob.BlobServer;
import org.apache.flink.runtime.jobgraph.JobGraph;
import org.apache.flink.runtime.rescaling.RedeploymentUtils;
import org.apache.flink.util.FlinkException;

public class LadderRescaleProvider implements RescaleProvider {
    private final BlobServer blobServer;
    private boolean forward = true;
    private int step = 0;
    private final int[] parLadder;

    protected LadderRescaleProvider(int[] pattern, BlobServer blobServer) {
        this.blobServer = blobServer;
        this.parLadder = pattern;
    }

    @Override
    public Optional<JobGraph> getRescaledJob(
            JobGraph jobGraph, List<JobGraph> historyJobs, int minSlots, int maxSlots)
            throws FlinkException {
        // The value used is the rung before moving; with pattern 1,2,4 successive calls yield
        // 1,2,4,2,1,2, since at the last index step drops to 1 and forward turns false.
        int currentStep = step;
        if (forward) {
            if (step < parLadder.length - 1) {
                step++;
            } else if (step > 0) {
                step--;
                forward = false;
            }
        } else {
            if (step > 0) {
                step--;
            } else {
                step++;
                forward = true;
            }
        }
        return Optional.of(
                RedeploymentUtils.modifyParallelismForJobGraph(
                        jobGraph, parLadder[currentStep], blobServer));
    }

    @Override
    public void notifyParallelismChanged(JobGraph newJobGraph) {}

    public static LadderRescaleProvider fromString(String pattern, BlobServer blobServer) {
        // Comma-separated integers with surrounding spaces trimmed; a non-numeric or empty entry,
        // including an empty pattern string, throws NumberFormatException.
        int[] pat =
                Arrays.stream(pattern.split(","))
                        .mapToInt(v -> Integer.parseInt(v.trim()))
                        .toArray();
        return new LadderRescaleProvider(pat, blobServer);
    }
}
