package org.apache.flink.runtime.resourceestimator.metrics;

/**
 * Immutable reading of one subtask: record counters, working time in nanoseconds and per-second
 * rates, stamped with wall-clock milliseconds at creation.
 */
public class MetricSnapshot {
    private final long timestamp;
    private final long numRecordsIn;
    private final long numRecordsOut;
    private final long workingTimeNs;
    private final double numRecordsInPerSec;
    private final double numRecordsOutPerSec;

    public MetricSnapshot(
            long timestamp,
            long numRecordsIn,
            long numRecordsOut,
            long workingTimeNs,
            double numRecordsInPerSec,
            double numRecordsOutPerSec) {
        this.timestamp = timestamp;
        this.numRecordsIn = numRecordsIn;
        this.numRecordsOut = numRecordsOut;
        this.workingTimeNs = workingTimeNs;
        this.numRecordsInPerSec = numRecordsInPerSec;
        this.numRecordsOutPerSec = numRecordsOutPerSec;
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

    /**
     * Every counter and rate is zero, but the timestamp is the current time, so it still sorts
     * after older snapshots.
     */
    public static MetricSnapshot emptySnapshot() {
        return new MetricSnapshot(System.currentTimeMillis(), 0L, 0L, 0L, 0, 0);
    }

    @Override
    public String toString() {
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
                + '}';
    }
}
