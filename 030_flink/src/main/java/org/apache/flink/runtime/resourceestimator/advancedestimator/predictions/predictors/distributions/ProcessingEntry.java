/*
 * Holds a subtask's working nanoseconds and its record count; getTimePerRecordNs divides them in
 * floating point, so 3000 ns over 4 records gives 750.0.
 */
package org.apache.flink.runtime.resourceestimator.advancedestimator.predictions.predictors.distributions;

/**
 * Working time one subtask spent on a number of records between two snapshots.
 */
public class ProcessingEntry {

    private final long workingTimeNs;

    private final long processedRecords;

    public ProcessingEntry(long workingTimeNs, long processedRecords) {
        this.workingTimeNs = workingTimeNs;
        this.processedRecords = processedRecords;
    }

    public long getWorkingTimeNs() {
        return workingTimeNs;
    }

    public long getProcessedRecords() {
        return processedRecords;
    }

    public double getTimePerRecordNs() {
        // With zero records the double division yields infinity or NaN instead of throwing.
        return (double) workingTimeNs / processedRecords;
    }
}
