package org.apache.flink.connector.hbase.util.analysis.interval;

import java.io.Serializable;

import org.apache.hadoop.hbase.filter.MultiRowRangeFilter;

/**
 * ScanInterval is used to define a row key interval in HBase table.
 */
public class ScanInterval implements Serializable {
    private static final long serialVersionUID = 1L;
    private byte[] startRow;
    private byte[] stopRow;
    /**
     * By default an interval is half-open, [start, stop).
     */
    private boolean includeStartRow = true;
    private boolean includeStopRow = false;
    /**
     * Map the rowkeyInterval to the rowkey component that contains rowkeyInterval using the notation of the digit.
     * If the corresponding rowkey contains the bit, then set the 1, and 0 otherwise.
     * The top of the rowkey is the top of the bitVector.
     * For example, for the rowkey represented by the two-bit bitVector (0, 1), the rowkey is the second half of the rowkey.
     */
    public int bit = 0;

    public ScanInterval() {
    }

    /**
     * Keeps the default flags: start included, stop excluded.
     */
    public ScanInterval(byte[] startRow, byte[] stopRow) {
        this.startRow = startRow;
        this.stopRow = stopRow;
    }

    public ScanInterval(byte[] startRow, boolean includeStartRow, byte[] stopRow, boolean includeStopRow) {
        this.startRow = startRow;
        this.stopRow = stopRow;
        this.includeStartRow = includeStartRow;
        this.includeStopRow = includeStopRow;
    }

    public byte[] getStartRow() {
        return startRow;
    }

    public byte[] getStopRow() {
        return stopRow;
    }

    public boolean isIncludeStartRow() {
        return includeStartRow;
    }

    public boolean isIncludeStopRow() {
        return includeStopRow;
    }

    /**
     * Arrays are stored by reference, so intervals built by IntervalOperator may share byte arrays
     * with their inputs.
     */
    public void setStartRow(byte[] startRow, boolean includeStartRow) {
        this.startRow = startRow;
        this.includeStartRow = includeStartRow;
    }

    /**
     * Keeps the current includeStartRow flag.
     */
    public void setStartRow(byte[] startRow) {
        this.startRow = startRow;
    }

    public void setEndRow(byte[] endRow, boolean includeEndRow) {
        this.stopRow = endRow;
        this.includeStopRow = includeEndRow;
    }

    public void setStopRow(byte[] stopRow) {
        this.stopRow = stopRow;
    }

    /**
     * Both inclusion flags pass through unchanged to the HBase row range.
     */
    public MultiRowRangeFilter.RowRange toRowRange() {
        return new MultiRowRangeFilter.RowRange(this.startRow, this.includeStartRow, this.stopRow, this.includeStopRow);
    }

}
