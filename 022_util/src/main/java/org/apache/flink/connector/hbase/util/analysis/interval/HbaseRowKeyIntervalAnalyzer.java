/*
 * Turns a list of filter expressions into row key scan intervals for an HBase table whose row key
 * has a fixed length. Each top-level expression is walked recursively: OR and AND nodes combine
 * their children's intervals through IntervalOperator, and each comparison between a row key part
 * and a literal becomes intervals for that part. The results of all top-level expressions are
 * intersected. The result is cached after the first call to getIntervals.
 */
package org.apache.flink.connector.hbase.util.analysis.interval;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.connector.hbase.util.HBaseSerdeUtils;
import org.apache.flink.connector.hbase.util.HBaseTableSchema;
import org.apache.flink.connector.hbase.util.RowKeyInfo;
import org.apache.flink.connector.hbase.util.RowKeyPart;
import org.apache.flink.connector.hbase.util.analysis.ExpressionAnalyzer;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinitions;
import org.apache.flink.util.Preconditions;
import org.apache.hadoop.hbase.filter.CompareFilter;

public class HbaseRowKeyIntervalAnalyzer extends ExpressionAnalyzer {
    private final RowKeyInfo rowKeyInfo;
    /**
     * Cache for getIntervals. It stays null when the row key has no fixed length, so the analysis
     * then runs again on every call.
     */
    private ScanInterval[] intervals;

    public HbaseRowKeyIntervalAnalyzer(List<Expression> tree, RowKeyInfo rowKeyInfo) {
        this(tree, new HBaseTableSchema(rowKeyInfo), Charset.defaultCharset(), "null");
    }

    public HbaseRowKeyIntervalAnalyzer(List<Expression> expressionTree, HBaseTableSchema hBaseTableSchema, Charset charset, String nullStringLiteral) {
        super(expressionTree, hBaseTableSchema, charset, nullStringLiteral);
        this.rowKeyInfo = hBaseTableSchema.getRowKeyInfo();
    }

    public ScanInterval[] getIntervals() {
        if (intervals == null) {
            intervals = analyseRowKeys(expressionTree);
        }
        return intervals;
    }

    private ScanInterval[] analyseRowKeys(List<Expression> filterList) {
        // Null means no row key range could be derived, so callers must scan without bounds.
        if (!rowKeyInfo.hasFixedLength()) {
            return null;
        }
        ScanInterval[] seeds = null;
        // get the dispersed row key ranges
        for (Expression expr : filterList) {
            if (expr instanceof ResolvedExpression) {
                ResolvedExpression resolvedExpression = (ResolvedExpression) expr;
                ScanInterval[] res = optimizeRowKey(resolvedExpression);
                // A null result is skipped rather than intersected, so an expression that cannot
                // be analysed does not narrow the range.
                if (res != null) {
                    if (seeds == null) {
                        seeds = res;
                    } else {
                        seeds = IntervalOperator.getIntersection(seeds, res, rowKeyInfo);
                    }
                }
            }
        }
        if (seeds == null) {
            seeds = createDefaultInterval();
        } else {
            // After calculateIntervals has trimmed a part's bounds, they are shorter than the full
            // key. Example: parts of 4 and 4 bytes give a fixed length of 8. A filter on the
            // second part leaves 4-byte bounds, 4 < 8, so a composite key falls back to the full
            // range.
            boolean hasLessLengthInterval = Arrays.stream(seeds).anyMatch(interval -> interval.getStartRow().length < rowKeyInfo.getFixedPartLength() || interval.getStopRow().length < rowKeyInfo.getFixedPartLength());
            // if not all keys are spanned but the rowkey is composite, seek
            // all possible rowkeys with the default full interval
            if (rowKeyInfo.isCompositeKey() && hasLessLengthInterval) {
                seeds = createDefaultInterval();
            }
        }
        return seeds;
    }

    private ScanInterval[] optimizeRowKey(ResolvedExpression expression) {
        // Null when the expression is not a binary call, for example a unary predicate. Such input
        // yields no interval.
        CallExpression operation = convertToBinaryExpression(expression);
        if (operation == null) {
            return null;
        }

        ResolvedExpression leftExpr = operation.getResolvedChildren().get(0);
        ResolvedExpression rightExpr = operation.getResolvedChildren().get(1);

        // IntervalOperator.getUnion returns null if either side is null, so one unanalysable
        // branch makes the whole OR unbounded.
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.OR)) {
            ScanInterval[] left = optimizeRowKey(leftExpr);
            ScanInterval[] right = optimizeRowKey(rightExpr);
            return IntervalOperator.getUnion(left, right);
        }
        // For AND, a null side yields the other side unchanged, so only the analysable branch
        // narrows the range.
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.AND)) {
            ScanInterval[] left = optimizeRowKey(leftExpr);
            ScanInterval[] right = optimizeRowKey(rightExpr);
            return IntervalOperator.getIntersection(left, right, rowKeyInfo);
        }
        Tuple2<String, Object> fieldAndLiteral = parseFieldNameAndLiteral(leftExpr, rightExpr);
        if (fieldAndLiteral == null) {
            return null;
        }
        // binary comparator operations
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.GREATER_THAN)) {
            // Ordering operators are mirrored when the literal is on the left. EQUALS and
            // NOT_EQUALS are symmetric, so they are passed through as they are.
            return calculateIntervals(fieldAndLiteral.f0, fieldAndLiteral.f1, mirrorIfLiteralFirst(leftExpr, CompareFilter.CompareOp.GREATER));
        }
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.GREATER_THAN_OR_EQUAL)) {
            return calculateIntervals(fieldAndLiteral.f0, fieldAndLiteral.f1, mirrorIfLiteralFirst(leftExpr, CompareFilter.CompareOp.GREATER_OR_EQUAL));
        }
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.EQUALS)) {
            return calculateIntervals(fieldAndLiteral.f0, fieldAndLiteral.f1, CompareFilter.CompareOp.EQUAL);
        }
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.NOT_EQUALS)) {
            return calculateIntervals(fieldAndLiteral.f0, fieldAndLiteral.f1, CompareFilter.CompareOp.NOT_EQUAL);
        }
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.LESS_THAN)) {
            return calculateIntervals(fieldAndLiteral.f0, fieldAndLiteral.f1, mirrorIfLiteralFirst(leftExpr, CompareFilter.CompareOp.LESS));
        }
        if (operation.getFunctionDefinition().equals(BuiltInFunctionDefinitions.LESS_THAN_OR_EQUAL)) {
            return calculateIntervals(fieldAndLiteral.f0, fieldAndLiteral.f1, mirrorIfLiteralFirst(leftExpr, CompareFilter.CompareOp.LESS_OR_EQUAL));
        }
        return null;
    }

    private ScanInterval[] calculateIntervals(String attribute, Object value, CompareFilter.CompareOp compareOp) {
        RowKeyPart keyPart = rowKeyInfo.findByName(attribute);
        if (keyPart != null) {
            // Converts the value into whole-key intervals for this part. A null result means no
            // bounds could be built.
            ScanInterval[] seeds = calculateRowKeyIntervals(keyPart, value, compareOp);
            if (seeds == null) {
                return null;
            }
            for (ScanInterval interval : seeds) {
                byte[] startRow = interval.getStartRow();
                byte[] stopRow = interval.getStopRow();
                // cut the rowkey from the offset of the targeted part, so intersections can be calculated per part
                startRow = Arrays.copyOfRange(startRow, keyPart.getOffset(), startRow.length);
                stopRow = Arrays.copyOfRange(stopRow, keyPart.getOffset(), stopRow.length);
                interval.setStartRow(startRow);
                interval.setStopRow(stopRow);
                // Marks this part in the bitmask, with the first key part as the highest bit.
                // Example: with 3 keys, index 0 gives 1 << 2 = 4 (binary 100) and index 2 gives 1
                // (binary 001).
                interval.bit = 1 << (rowKeyInfo.getKeys().size() - keyPart.getRowKeyIndex() - 1);
            }
            return seeds;
        }
        // A field that is not a row key part gives no restriction. With a fixed-length key this is
        // expressed as the full range, so it still intersects with the other intervals.
        if (rowKeyInfo.hasFixedLength()) {
            return createDefaultInterval();
        } else {
            return null;
        }
    }

    private ScanInterval[] createDefaultInterval() {
        // Throws IllegalArgumentException if the key has no fixed length, since the zero and one
        // bounds need a byte count.
        Preconditions.checkArgument(rowKeyInfo.hasFixedLength());

        byte[] startRow = HBaseSerdeUtils.zeros(rowKeyInfo.getFixedPartLength());
        byte[] endRow = HBaseSerdeUtils.ones(rowKeyInfo.getFixedPartLength());
        ScanInterval interval = new ScanInterval(startRow, true, endRow, true);
        // 11111
        interval.bit = (int) Math.pow(2, rowKeyInfo.getKeys().size()) - 1;
        return new ScanInterval[]{interval};
    }
}
