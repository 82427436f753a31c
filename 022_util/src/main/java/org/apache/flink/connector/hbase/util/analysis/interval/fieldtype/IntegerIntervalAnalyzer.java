package org.apache.flink.connector.hbase.util.analysis.interval.fieldtype;

import java.util.Arrays;

import org.apache.flink.connector.hbase.util.analysis.interval.ScanInterval;
import org.apache.flink.table.types.DataType;

/**
 * Integers (and the types stored as integers) are big-endian two's complement, and row keys
 * compare as unsigned bytes. So non-negative values come first, in ascending order, and the
 * negatives follow, also ascending: 0 ... MAX_VALUE, then MIN_VALUE ... -1. Every interval below
 * uses this key order; the width is the value's own byte length.
 */
class IntegerIntervalAnalyzer extends HBaseBaseIntervalAnalyzer {

    public IntegerIntervalAnalyzer(DataType fieldType, int fieldLength) {
        super(fieldType, fieldLength);
    }

    @Override
    protected ScanInterval[] intervalsForGreaterOp(byte[] binaryValue) {
        return greater(binaryValue, false);
    }

    @Override
    protected ScanInterval[] intervalsForGreaterOrEqualsOp(byte[] binaryValue) {
        return greater(binaryValue, true);
    }

    @Override
    protected ScanInterval[] intervalsForLessOp(byte[] binaryValue) {
        return less(binaryValue, false);
    }

    @Override
    protected ScanInterval[] intervalsForLessOrEqualsOp(byte[] binaryValue) {
        return less(binaryValue, true);
    }

    private ScanInterval[] greater(byte[] value, boolean includeValue) {
        if (isPositive(value)) {
            return nonEmpty(new ScanInterval(value, includeValue, maxValue(value), true));
        }
        // For a negative v, every non-negative value is greater, and so are the negatives above v,
        // whose keys run from v up to -1.
        return nonEmpty(
                new ScanInterval(zero(value), true, maxValue(value), true),
                new ScanInterval(value, includeValue, minusOne(value), true));
    }

    private ScanInterval[] less(byte[] value, boolean includeValue) {
        if (isPositive(value)) {
            // For a non-negative v, every negative value is smaller too.
            return nonEmpty(
                    new ScanInterval(zero(value), true, value, includeValue),
                    new ScanInterval(minValue(value), true, minusOne(value), true));
        }
        return nonEmpty(new ScanInterval(minValue(value), true, value, includeValue));
    }

    /** Drops the intervals that hold no key, such as [0, 0) for "less than 0". */
    private static ScanInterval[] nonEmpty(ScanInterval... intervals) {
        return Arrays.stream(intervals)
                .filter(
                        interval ->
                                !Arrays.equals(interval.getStartRow(), interval.getStopRow())
                                        || interval.isIncludeStartRow() && interval.isIncludeStopRow())
                .toArray(ScanInterval[]::new);
    }

    private static byte[] zero(byte[] value) {
        return new byte[value.length];
    }

    private static byte[] minusOne(byte[] value) {
        byte[] bytes = new byte[value.length];
        Arrays.fill(bytes, (byte) 0xFF);
        return bytes;
    }

    private static byte[] maxValue(byte[] value) {
        byte[] bytes = minusOne(value);
        bytes[0] = 0x7F;
        return bytes;
    }

    private static byte[] minValue(byte[] value) {
        byte[] bytes = zero(value);
        bytes[0] = (byte) 0x80;
        return bytes;
    }
}
