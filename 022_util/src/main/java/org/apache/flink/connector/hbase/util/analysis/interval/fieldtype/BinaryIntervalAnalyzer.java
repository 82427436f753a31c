package org.apache.flink.connector.hbase.util.analysis.interval.fieldtype;

import org.apache.flink.connector.hbase.util.HBaseSerdeUtils;
import org.apache.flink.connector.hbase.util.analysis.interval.ScanInterval;
import org.apache.flink.table.types.DataType;

/**
 * Bytes and strings compare lexicographically as unsigned bytes, so each range is one interval
 * between the value and the lowest or highest key of fieldLength bytes. With fieldLength 0 that
 * key is empty, which leaves that side of the range open.
 */
class BinaryIntervalAnalyzer extends HBaseBaseIntervalAnalyzer {

    public BinaryIntervalAnalyzer(DataType fieldType, int fieldLength) {
        super(fieldType, fieldLength);
    }

    @Override
    protected ScanInterval[] intervalsForGreaterOp(byte[] binaryValue) {
        return new ScanInterval[] {
            new ScanInterval(binaryValue, false, HBaseSerdeUtils.ones(fieldLength), true)
        };
    }

    @Override
    protected ScanInterval[] intervalsForGreaterOrEqualsOp(byte[] binaryValue) {
        return new ScanInterval[] {
            new ScanInterval(binaryValue, true, HBaseSerdeUtils.ones(fieldLength), true)
        };
    }

    @Override
    protected ScanInterval[] intervalsForLessOp(byte[] binaryValue) {
        return new ScanInterval[] {
            new ScanInterval(HBaseSerdeUtils.zeros(fieldLength), true, binaryValue, false)
        };
    }

    @Override
    protected ScanInterval[] intervalsForLessOrEqualsOp(byte[] binaryValue) {
        return new ScanInterval[] {
            new ScanInterval(HBaseSerdeUtils.zeros(fieldLength), true, binaryValue, true)
        };
    }
}
