/*
 * Checks that HBaseBaseIntervalAnalyzer turns a comparison with an encoded pivot into scan
 * intervals holding exactly the encoded keys that satisfy the comparison in Java value order. It
 * also checks that types or lengths without a usable byte order give no range. Last, it checks
 * that HbaseRowKeyIntervalAnalyzer and IntervalOperator.mergeRegions cut the region splits down to
 * those that overlap the key interval. The holds helper decides membership in a scan interval, and
 * assertExact compares each result with compareTo.
 */
package org.apache.flink.connector.hbase.util.analysis.interval;

import static org.apache.flink.table.functions.BuiltInFunctionDefinitions.EQUALS;
import static org.apache.flink.table.functions.BuiltInFunctionDefinitions.LESS_THAN;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.apache.flink.connector.hbase.source.TableInputSplit;
import org.apache.flink.connector.hbase.util.RowKeyInfo;
import org.apache.flink.connector.hbase.util.RowKeyPart;
import org.apache.flink.connector.hbase.util.analysis.interval.fieldtype.HBaseBaseIntervalAnalyzer;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.FieldReferenceExpression;
import org.apache.flink.table.expressions.ValueLiteralExpression;
import org.apache.flink.table.types.DataType;
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.jupiter.api.Test;

/** J4: row-key intervals per type, and split pruning with them. */
class IntervalAnalysisTest {
    /**
     * The four range operators that assertExact checks; EQUAL and NOT_EQUAL are not among them.
     */
    private static final CompareOp[] RANGES = {CompareOp.GREATER, CompareOp.GREATER_OR_EQUAL, CompareOp.LESS, CompareOp.LESS_OR_EQUAL};

    /**
     * True when the key lies in any of the intervals, compared as unsigned bytes. An empty start
     * row counts as no lower bound (start forced to 1) and an empty stop row as no upper bound
     * (stop forced to -1). Example: with start "b" included and stop "c" excluded, "ba" gives
     * start > 0 and stop < 0, so it holds.
     */
    private static boolean holds(ScanInterval[] intervals, byte[] key) {
        return Arrays.stream(intervals).anyMatch(i -> {
            int start = i.getStartRow().length == 0 ? 1 : Bytes.compareTo(key, i.getStartRow());
            int stop = i.getStopRow().length == 0 ? -1 : Bytes.compareTo(key, i.getStopRow());
            return (start > 0 || start == 0 && i.isIncludeStartRow()) && (stop < 0 || stop == 0 && i.isIncludeStopRow());
        });
    }

    /**
     * For every pivot and operator, each value must fall inside the intervals exactly when
     * compareTo satisfies the operator. This catches an analyzer that orders keys by raw bytes
     * alone, because Bytes.toBytes(-1) is FF FF FF FF and sorts above Bytes.toBytes(0).
     */
    private static <T extends Comparable<T>> void assertExact(DataType type, int length, Function<T, byte[]> encode, T[] pivots, T[] values) {
        for (T pivot : pivots) {
            for (CompareOp op : RANGES) {
                ScanInterval[] intervals = HBaseBaseIntervalAnalyzer.forDataType(type, length).calculateInterval(encode.apply(pivot), op);
                for (T value : values) {
                    int c = value.compareTo(pivot);
                    // The last branch stands for LESS_OR_EQUAL, the only operator left in RANGES.
                    boolean matches = op == CompareOp.GREATER ? c > 0 : op == CompareOp.GREATER_OR_EQUAL ? c >= 0 : op == CompareOp.LESS ? c < 0 : c <= 0;
                    assertEquals(matches, holds(intervals, encode.apply(value)), value + " " + op + " " + pivot);
                }
            }
        }
    }

    @Test
    void rangesPerTypeHoldExactlyTheMatchingKeys() {
        // The values include the extremes of the type, so the bounds of each interval at the edges
        // of the key space are checked too.
        Integer[] ints = {Integer.MIN_VALUE, -5, -1, 0, 3, Integer.MAX_VALUE};
        assertExact(DataTypes.INT(), 4, Bytes::toBytes, new Integer[] {-5, -1, 0, 3}, ints);
        // -Double.MIN_VALUE is the negative double nearest to zero, which tests the step from
        // negative to zero encodings.
        Double[] doubles = {-Double.MAX_VALUE, -2.5, -Double.MIN_VALUE, 0d, 1.5, Double.MAX_VALUE};
        assertExact(DataTypes.DOUBLE(), 8, Bytes::toBytes, new Double[] {-2.5, 0d, 1.5}, doubles);
        // For these ASCII strings, String.compareTo agrees with unsigned byte order. "ba" checks
        // that a key that merely starts with the pivot "b" still counts as greater, and "" checks
        // the empty key.
        String[] strings = {"", "a", "b", "ba", "c"};
        assertExact(DataTypes.STRING(), 0, Bytes::toBytes, new String[] {"b"}, strings);
    }

    @Test
    void typesWithoutARangeOrderAreNotPushedDown() {
        // A type without a range order gets no analyzer at all.
        assertThrows(IllegalArgumentException.class, () -> HBaseBaseIntervalAnalyzer.forDataType(DataTypes.ARRAY(DataTypes.INT()), 4));
        // With length -1, only EQUAL gives an interval (one). NOT_EQUAL and GREATER give null,
        // which means the filter is not pushed down.
        HBaseBaseIntervalAnalyzer undefinedLength = HBaseBaseIntervalAnalyzer.forDataType(DataTypes.INT(), -1);
        assertNull(undefinedLength.calculateInterval(Bytes.toBytes(1), CompareOp.NOT_EQUAL));
        assertNull(undefinedLength.calculateInterval(Bytes.toBytes(1), CompareOp.GREATER));
        assertEquals(1, undefinedLength.calculateInterval(Bytes.toBytes(1), CompareOp.EQUAL).length);
    }

    @Test
    void keyIntervalsPruneTheRegionSplits() {
        // A row key of two INT parts, k1 then k2, laid out as Bytes.toBytes(k1) followed by
        // Bytes.toBytes(k2), as the expected rows below show.
        RowKeyInfo key = new RowKeyInfo(List.of(new RowKeyPart("k1", DataTypes.INT(), 0, 4), new RowKeyPart("k2", DataTypes.INT(), 1, 4)), null);
        // The second filter has the literal first (5 < k2), so the analyzer must turn it into k2 >
        // 5 for the expected start row to come out.
        List<Expression> filters = List.of(
                CallExpression.permanent(EQUALS, List.of(new FieldReferenceExpression("k1", DataTypes.INT(), 0, 0), new ValueLiteralExpression(2)), DataTypes.BOOLEAN()),
                CallExpression.permanent(LESS_THAN, List.of(new ValueLiteralExpression(5), new FieldReferenceExpression("k2", DataTypes.INT(), 0, 1)), DataTypes.BOOLEAN()));
        ScanInterval[] intervals = new HbaseRowKeyIntervalAnalyzer(filters, key).getIntervals();

        // k1 = 2 AND k2 > 5: from (2, 5) exclusive to (2, MAX) inclusive.
        assertEquals(1, intervals.length);
        assertArrayEquals(Bytes.add(Bytes.toBytes(2), Bytes.toBytes(5)), intervals[0].getStartRow());
        assertArrayEquals(Bytes.add(Bytes.toBytes(2), Bytes.toBytes(Integer.MAX_VALUE)), intervals[0].getStopRow());
        assertEquals(List.of(false, true), List.of(intervals[0].isIncludeStartRow(), intervals[0].isIncludeStopRow()));

        // Three regions: below (1, 0), from (1, 0) to (3, 0), and from (3, 0) up. Every key with
        // k1 = 2 lies in the middle region only, so only host1 may remain.
        byte[][] bounds = {new byte[0], Bytes.add(Bytes.toBytes(1), new byte[4]), Bytes.add(Bytes.toBytes(3), new byte[4]), new byte[0]};
        TableInputSplit[] regions = new TableInputSplit[3];
        for (int i = 0; i < 3; i++) {
            regions[i] = new TableInputSplit(i, new String[] {"host" + i}, Bytes.toBytes("t"));
            regions[i].setScanInterval(new ScanInterval(bounds[i], bounds[i + 1]));
        }
        TableInputSplit[] splits = IntervalOperator.mergeRegions(intervals, regions);
        assertEquals(1, splits.length);
        assertArrayEquals(new String[] {"host1"}, splits[0].getHostnames());
        // The kept split scans the part of its region that the key interval covers; here that is
        // the whole key interval, which lies inside the region.
        assertArrayEquals(intervals[0].getStartRow(), splits[0].getScanInterval().getStartRow());
        assertArrayEquals(intervals[0].getStopRow(), splits[0].getScanInterval().getStopRow());
    }
}
