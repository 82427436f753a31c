/*
 * Holds one per-subtask metric reading that the requesters build and the prediction code reads
 * back through getters. All fields are final and set only in the full constructor. The short
 * constructor and emptySnapshot both route through it, so every snapshot has all ten fields set. A
 * snapshot made from counters alone reports zero busy, back-pressure and pending values.
 */
package org.apache.flink.runtime.resourceestimator.metrics;

/**
 * Immutable reading of one subtask: record counters, working time in nanoseconds and per-second
 * rates, stamped with wall-clock milliseconds at creation. The rule-based rescaling also reads the
 * busy and back-pressured percent of time, the source's pending records and its partition count
 * (-1 when unknown).
 */
public class MetricSnapshot {
    private final long timestamp;
    private final long numRecordsIn;
    private final long numRecordsOut;
    /**
     * Cumulative working time in nanoseconds, kept apart from the per-second rates, which come in
     * already computed and are stored as doubles.
     */
    private final long workingTimeNs;
    private final double numRecordsInPerSec;
    private final double numRecordsOutPerSec;
    private final int busyRatio;
    private final int backPressureRatio;
    private final long pendingRecords;
    private final int partitionSize;

    public MetricSnapshot(
            long timestamp,
            long numRecordsIn,
            long numRecordsOut,
            long workingTimeNs,
            double numRecordsInPerSec,
            double numRecordsOutPerSec) {
        // Chains to the full constructor with busy and back-pressure 0, pending records 0 and
        // partition count -1, so callers that only have counters and rates, such as
        // MetricFetcherRequester, never supply the rule-based fields.
        this(timestamp, numRecordsIn, numRecordsOut, workingTimeNs, numRecordsInPerSec, numRecordsOutPerSec, 0, 0, 0L, -1);
    }

    public MetricSnapshot(
            long timestamp,
            long numRecordsIn,
            long numRecordsOut,
            long workingTimeNs,
            double numRecordsInPerSec,
            double numRecordsOutPerSec,
            int busyRatio,
            int backPressureRatio,
            long pendingRecords,
            int partitionSize) {
        // Values are stored as given with no range check, so a negative count or a ratio above 100
        // passes through unchanged.
        this.timestamp = timestamp;
        this.numRecordsIn = numRecordsIn;
        this.numRecordsOut = numRecordsOut;
        this.workingTimeNs = workingTimeNs;
        this.numRecordsInPerSec = numRecordsInPerSec;
        this.numRecordsOutPerSec = numRecordsOutPerSec;
        this.busyRatio = busyRatio;
        this.backPressureRatio = backPressureRatio;
        this.pendingRecords = pendingRecords;
        this.partitionSize = partitionSize;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getNumRecordsIn() {
        return numRecordsIn;
    }

    public double getNumRecordsInPerSec() {
        return numRecordsInPerSec;
    }

    public long getNumRecordsOut() {
        return numRecordsOut;
    }

    public double getNumRecordsOutPerSec() {
        return numRecordsOutPerSec;
    }

    public long getWorkingTimeNs() {
        return workingTimeNs;
    }

    public int getBusyRatio() {
        return busyRatio;
    }

    public int getBackPressureRatio() {
        return backPressureRatio;
    }

    public long getPendingRecords() {
        return pendingRecords;
    }

    public int getPartitionSize() {
        return partitionSize;
    }

    /**
     * Every counter and rate is zero, but the timestamp is read from the clock, so the snapshot
     * orders by time like a real reading. PredictionCoordinatorImpl turns its numRecordsIn of 0
     * into a ratio of 0.0 rather than dividing.
     */
    public static MetricSnapshot emptySnapshot() {
        return new MetricSnapshot(System.currentTimeMillis(), 0L, 0L, 0L, 0, 0);
    }

    @Override
    public String toString() {
        // Lists all ten fields in declaration order, so a log line shows the rule-based fields
        // even when they hold the defaults.
        return "MetricSnapshot{"
                + "timestamp="
                + timestamp
                + ", numRecordsIn="
                + numRecordsIn
                + ", numRecordsOut="
                + numRecordsOut
                + ", workingTimeNs="
                + workingTimeNs
                + ", numRecordsInPerSec="
                + numRecordsInPerSec
                + ", numRecordsOutPerSec="
                + numRecordsOutPerSec
                + ", busyRatio="
                + busyRatio
                + ", backPressureRatio="
                + backPressureRatio
                + ", pendingRecords="
                + pendingRecords
                + ", partitionSize="
                + partitionSize
                + '}';
    }
}
