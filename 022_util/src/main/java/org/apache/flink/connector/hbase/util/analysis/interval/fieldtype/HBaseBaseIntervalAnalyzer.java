package org.apache.flink.connector.hbase.util.analysis.interval.fieldtype;

import java.util.Arrays;

import org.apache.flink.connector.hbase.util.HBaseTypeUtils;
import org.apache.flink.connector.hbase.util.analysis.interval.ScanInterval;
import org.apache.flink.table.types.DataType;
import org.apache.flink.util.Preconditions;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates the scan interval.
 */
public class HBaseBaseIntervalAnalyzer {
    private static final Logger LOG = LoggerFactory.getLogger(HBaseBaseIntervalAnalyzer.class);

    protected final DataType fieldType;
    protected final int fieldLength;

    public HBaseBaseIntervalAnalyzer(DataType fieldType, int fieldLength) {
        this.fieldType = fieldType;
        this.fieldLength = fieldLength;
    }

    /**
     * Calculates the scan interval.
     *
     * @param binaryValue binary encoded value of the filter
     * @param compareOp the compare operation used in the filter
     * @return the intervals to scan or null if filter cannot be pushed down
     */
    public ScanInterval[] calculateInterval(byte[] binaryValue, CompareFilter.CompareOp compareOp) {
        // Operators not matched below return this empty array, which is distinct from null.
        ScanInterval[] splits = {};

        switch (compareOp) {
            case EQUAL:
                // A single interval containing only the filter value
                ScanInterval region = new ScanInterval(binaryValue, true, binaryValue, true);
                splits = new ScanInterval[] {region};
                break;
            case NOT_EQUAL:
                // There are only two splits
                // - minimum value to value of the filter
                // - value of the filter to maximum value
                // for this reason we need to fix the length of the value to know the maximum and minimum value
                if (fieldLength >= 0) {
                    // The all-zero and all-0xFF keys of fieldLength bytes bound the whole key
                    // space under unsigned comparison. For example, fieldLength 4 gives 00 00 00
                    // 00 and FF FF FF FF.
                    byte[] zeros = new byte[fieldLength];
                    byte[] ones = zeros.clone();
                    Arrays.fill(ones, (byte) -1);
                    ScanInterval region1 = new ScanInterval(zeros, true, binaryValue, false);
                    ScanInterval region2 = new ScanInterval(binaryValue, false, ones, true);
                    splits = new ScanInterval[] {region1, region2};
                } else {
                    // Without a fixed length there is no highest key to end the upper interval.
                    LOG.warn("Pushdown of filter 'not equals' for type with undefined length {} is not supported.", fieldType);
                    return null;
                }
                break;
            case GREATER:
                splits = intervalsForGreaterOp(binaryValue);
                break;
            case GREATER_OR_EQUAL:
                splits = intervalsForGreaterOrEqualsOp(binaryValue);
                break;
            case LESS:
                splits = intervalsForLessOp(binaryValue);
                break;
            case LESS_OR_EQUAL:
                splits = intervalsForLessOrEqualsOp(binaryValue);
                break;
            default:
                break;
        }

        return splits;
    }

    /**
     * This tests the sign bit of the first big-endian byte, which works for two's complement
     * integers and IEEE 754 values alike. +0 counts as positive. -0.0 and an empty array do not.
     */
    protected boolean isPositive(byte[] binaryValue) {
        return binaryValue.length > 0 && binaryValue[0] >= 0;
    }

    /**
     * Subclasses override the four range operators. Null tells the caller the filter cannot be
     * pushed down.
     */
    protected ScanInterval[] intervalsForGreaterOp(byte[] binaryValue) {
        LOG.warn("Pushdown of filter 'greater' for type {} is not supported.", fieldType);
        return null;
    }

    protected ScanInterval[] intervalsForGreaterOrEqualsOp(byte[] binaryValue) {
        LOG.warn("Pushdown of filter 'greater or equals' for type {} is not supported.", fieldType);
        return null;
    }

    protected ScanInterval[] intervalsForLessOp(byte[] binaryValue) {
        LOG.warn("Pushdown of filter 'less' for type {} is not supported.", fieldType);
        return null;
    }

    protected ScanInterval[] intervalsForLessOrEqualsOp(byte[] binaryValue) {
        LOG.warn("Pushdown of filter 'less or equals' for type {} is not supported.", fieldType);
        return null;
    }

    /**
     * Creates the correct interval analyzer for the given field type.
     *
     * @param fieldType datatype of the filter value
     * @param fieldLength length of the binary filter value
     * @return the interval analyzer for the given field type
     */
    public static HBaseBaseIntervalAnalyzer forDataType(DataType fieldType, int fieldLength) {
        // Unsupported types fail here with IllegalArgumentException before any analyzer is built.
        Preconditions.checkArgument(HBaseTypeUtils.isSupportedType(fieldType.getLogicalType()));

        // With an undefined length only EQUAL yields intervals. NOT_EQUAL and the range operators
        // return null.
        if (fieldLength < 0) {
            // Types with undefined length only get the base analyzer
            return new HBaseBaseIntervalAnalyzer(fieldType, fieldLength);
        }

        switch (fieldType.getLogicalType().getTypeRoot()) {

            // These types use the same interval analyzer as Integer
            case TINYINT:
            case SMALLINT:
            case INTEGER:
            case BIGINT:
            case DATE:
            case TIME_WITHOUT_TIME_ZONE:
            case INTERVAL_DAY_TIME:
            case INTERVAL_YEAR_MONTH:
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                return new IntegerIntervalAnalyzer(fieldType, fieldLength);

            case FLOAT:
            case DOUBLE:
                return new FloatingPointIntervalAnalyzer(fieldType, fieldLength);

            case BINARY:
            case VARBINARY:
            case CHAR:
            case VARCHAR:
                return new BinaryIntervalAnalyzer(fieldType, fieldLength);

            default:
                return new HBaseBaseIntervalAnalyzer(fieldType, fieldLength);
        }
    }
}
