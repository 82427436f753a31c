/*
 * Turns a float or double comparison into HBase scan intervals over the big-endian IEEE bytes from
 * Bytes.toBytes. Bytes compare unsigned, so positives sort below negatives, and negatives sort in
 * reverse numeric order. Each operator therefore returns either one interval on the value's own
 * side of the sign, or two intervals that cover both sides.
 */
package org.apache.flink.connector.hbase.util.analysis.interval.fieldtype;

import org.apache.flink.connector.hbase.util.analysis.interval.ScanInterval;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.hadoop.hbase.util.Bytes;

class FloatingPointIntervalAnalyzer extends HBaseBaseIntervalAnalyzer {

    /**
     * zero and maxValue bound the positive byte range. maxNegValue, the negative nearest zero, is
     * the lowest-sorting negative encoding, and minValue is the highest.
     */
    private final byte[] zero;
    private final byte[] maxValue;
    private final byte[] minValue;
    private final byte[] maxNegValue;

    public FloatingPointIntervalAnalyzer(DataType fieldType, int fieldLength) {
        super(fieldType, fieldLength);

        LogicalTypeRoot type = fieldType.getLogicalType().getTypeRoot();
        if (type == LogicalTypeRoot.FLOAT) {
            zero = Bytes.toBytes(0f);
            maxValue = Bytes.toBytes(Float.MAX_VALUE);
            minValue = Bytes.toBytes(-Float.MAX_VALUE);
            maxNegValue = Bytes.toBytes(-Float.MIN_VALUE);
        } else if (type == LogicalTypeRoot.DOUBLE) {
            zero = Bytes.toBytes(0d);
            maxValue = Bytes.toBytes(Double.MAX_VALUE);
            minValue = Bytes.toBytes(-Double.MAX_VALUE);
            maxNegValue = Bytes.toBytes(-Double.MIN_VALUE);
        } else {
            // The bounds stay unset for any other type root, so construction fails here.
            throw new IllegalArgumentException("Unsupported type for Float Filter");
        }
    }

    @Override
    protected ScanInterval[] intervalsForGreaterOp(byte[] binaryValue) {
        // A clear sign bit leaves the first byte non-negative as a signed Java byte. An empty
        // array counts as negative.
        if (isPositive(binaryValue)) {
            ScanInterval region = new ScanInterval(binaryValue, false, maxValue, true);
            return new ScanInterval[] {region};
        } else {
            // For a negative value, all positives are greater, and so are the negatives from the
            // one nearest zero up to the value itself, which is excluded. For example, -1 gives
            // [0, MAX] plus [-MIN_VALUE, -1).
            ScanInterval region1 = new ScanInterval(zero, true, maxValue, true);
            ScanInterval region2 = new ScanInterval(maxNegValue, true, binaryValue, false);
            return new ScanInterval[] {region1, region2};
        }
    }

    @Override
    protected ScanInterval[] intervalsForGreaterOrEqualsOp(byte[] binaryValue) {
        if (isPositive(binaryValue)) {
            ScanInterval region = new ScanInterval(binaryValue, true, maxValue, true);
            return new ScanInterval[] {region};
        } else {
            ScanInterval region1 = new ScanInterval(zero, true, maxValue, true);
            ScanInterval region2 = new ScanInterval(maxNegValue, true, binaryValue, true);
            return new ScanInterval[] {region1, region2};
        }
    }

    @Override
    protected ScanInterval[] intervalsForLessOp(byte[] binaryValue) {
        // Positives below the value, plus the whole negative range, which is always smaller.
        if (isPositive(binaryValue)) {
            ScanInterval region1 = new ScanInterval(zero, true, binaryValue, false);
            ScanInterval region2 = new ScanInterval(maxNegValue, true, minValue, true);
            return new ScanInterval[] {region1, region2};
        } else {
            // Smaller negatives encode as larger bytes, so this range runs from the value up to
            // minValue.
            ScanInterval region = new ScanInterval(binaryValue, false, minValue, true);
            return new ScanInterval[] {region};
        }
    }

    @Override
    protected ScanInterval[] intervalsForLessOrEqualsOp(byte[] binaryValue) {
        if (isPositive(binaryValue)) {
            ScanInterval region1 = new ScanInterval(zero, true, binaryValue, true);
            ScanInterval region2 = new ScanInterval(maxNegValue, true, minValue, true);
            return new ScanInterval[] {region1, region2};
        } else {
            ScanInterval region = new ScanInterval(binaryValue, true, minValue, true);
            return new ScanInterval[] {region};
        }
    }
}
