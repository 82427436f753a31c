/*
 * Turns resolved filter expressions on an HBase table into forms that a scan can use, and turns
 * comparisons on a row-key part into scan intervals over the whole row key.
 * convertToBinaryExpression reduces a call to two operands, parseFieldNameAndLiteral pulls out the
 * field name and the literal, and mirrorIfLiteralFirst gives the operator as seen from the field.
 * calculateRowKeyIntervals takes a key part, a value and an operator and returns padded intervals.
 * Each helper returns null when the input can't be handled. The schema, the charset and the
 * encoded null-string literal are shared by all of them.
 */
package org.apache.flink.connector.hbase.util.analysis;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.connector.hbase.util.HBaseRowKeySerde;
import org.apache.flink.connector.hbase.util.HBaseSerde;
import org.apache.flink.connector.hbase.util.HBaseSerdeUtils;
import org.apache.flink.connector.hbase.util.HBaseTableSchema;
import org.apache.flink.connector.hbase.util.RowKeyInfo;
import org.apache.flink.connector.hbase.util.RowKeyPart;
import org.apache.flink.connector.hbase.util.analysis.interval.ScanInterval;
import org.apache.flink.connector.hbase.util.analysis.interval.fieldtype.HBaseBaseIntervalAnalyzer;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.FieldReferenceExpression;
import org.apache.flink.table.expressions.NestedFieldReferenceExpression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.expressions.ValueLiteralExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinitions;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ExpressionAnalyzer {
    private static final Logger LOG = LoggerFactory.getLogger(ExpressionAnalyzer.class);
    protected final List<Expression> expressionTree;
    protected final HBaseTableSchema hBaseTableSchema;
    protected final Charset charset;
    protected final byte[] nullStringBytes;

    public ExpressionAnalyzer(
            List<Expression> expressionTree,
            HBaseTableSchema hBaseTableSchema,
            Charset charset,
            String nullStringLiteral) {
        this.expressionTree = expressionTree;
        this.hBaseTableSchema = hBaseTableSchema;
        this.charset = charset;
        // Encoded once here and passed to every encoder call. A null literal throws at this point,
        // so the constructor needs a non-null string.
        this.nullStringBytes = nullStringLiteral.getBytes(charset);
    }


    /**
     * Encodes the value as the key part's bytes, asks the part's interval analyzer for intervals
     * on those bytes alone, and then widens each interval to a full row key by filling the bytes
     * before and after the part. It returns null when the filter can't be pushed down: an unknown
     * offset, a null value, a type mismatch, or an analyzer result of null.
     */
    protected ScanInterval[] calculateRowKeyIntervals(
            RowKeyPart keyPart,
            Object value,
            CompareFilter.CompareOp compareOp) {
        // An offset of -1 means the part's start position isn't fixed, so no prefix of known
        // length can be built in front of it.
        if (keyPart.getOffset() == -1) {
            LOG.warn("Filters on row key parts that are located after key parts with variable length can't be pushed down.");
            return null;
        }

        if (value == null) {
            LOG.warn("Push down of null filters on row keys is not supported. Row key should be not null by default.");
            return null;
        }

        // This compares exact classes, so an Integer literal on a Long key part is rejected and
        // isn't widened.
        if(keyPart.getType().getConversionClass() != value.getClass()) {
            LOG.warn("Type of filter value '{}' does not match type '{}' of field '{}'. Filter is not applied.", value, keyPart.getType(), keyPart.getName());
            return null;
        }


        RowKeyInfo rowKeyInfo = this.hBaseTableSchema.getRowKeyInfo();
        int keyPartLength = keyPart.getLength();
        // A single, non-composite key without a set length passes length 0 to the analyzer.
        // Composite parts keep getLength().
        if(!keyPart.isLengthSet() && !rowKeyInfo.isCompositeKey()) {
            keyPartLength = 0;
        }
        HBaseBaseIntervalAnalyzer rowKeyFilterAnalyzer = HBaseBaseIntervalAnalyzer.forDataType(keyPart.getType(), keyPartLength);
        // The encoders read by field position, so the value is wrapped in a one-field row and read
        // at index 0.
        RowData wrappedValue = GenericRowData.of(HBaseSerdeUtils.convertFromExternal(value, keyPart.getType()));
        byte[] binaryValue;

        if(rowKeyInfo.isCompositeKey()) {
            HBaseRowKeySerde.RowKeyPartEncoder  encoder = HBaseRowKeySerde.createNullableRowKeyPartEncoder(keyPart, this.nullStringBytes);
            binaryValue = encoder.encode(wrappedValue, 0);

            if(keyPart.isLengthSet()) {
                binaryValue = HBaseSerdeUtils.makeFullKeyPartValue(keyPart, binaryValue);
            } else {
                // Unset-length composite parts get a 4-byte big-endian length prefix from
                // Bytes.toBytes(int). For example, a 3-byte value becomes 7 bytes, and the first
                // four encode 3.
                binaryValue = Bytes.add(Bytes.toBytes(binaryValue.length), binaryValue);
            }
        } else {
            // A non-composite key uses the plain field encoder, with no padding and no length
            // prefix.
            HBaseSerde.FieldEncoder  encoder = HBaseSerde.createNullableFieldEncoder(keyPart.getType().getLogicalType(), this.nullStringBytes);
            binaryValue = encoder.encode(wrappedValue, 0);
        }

        ScanInterval[] intervals = rowKeyFilterAnalyzer.calculateInterval(binaryValue, compareOp);
        if(intervals == null) {
            return null;
        }

        for (ScanInterval interval : intervals) {
            // This is the number of fixed bytes that follow the part. For example, a fixed part
            // length of 12 with offset 4 and length 4 gives 4. Parts without a set length get 0.
            int lengthAfter = keyPart.isLengthSet() ? rowKeyInfo.getFixedPartLength() - keyPart.getOffset() - keyPart.getLength() : 0;
            byte[] zerosAfter = HBaseSerdeUtils.zeros(lengthAfter);
            byte[] onesAfter = HBaseSerdeUtils.ones(lengthAfter);
            byte[] zerosBefore = HBaseSerdeUtils.zeros(keyPart.getOffset());
            byte[] onesBefore = HBaseSerdeUtils.ones(keyPart.getOffset());

            // Here the bytes after the part have no known length, so only the leading offset is
            // filled: zeros before the start, ones before the stop, as earlier parts span their
            // whole range. The stop row goes through increaseByOne, and both bounds are set with
            // false.
            if(!rowKeyInfo.hasFixedLength() && (keyPart.isLengthSet() || keyPart.getRowKeyIndex() != rowKeyInfo.getAllKeys().size()-1)) {
                byte[] startRow = Bytes.add(zerosBefore, interval.getStartRow());
                byte[] stopRow = Bytes.add(onesBefore, interval.getStopRow());

                stopRow = HBaseSerdeUtils.increaseByOne(stopRow);
                interval.setStartRow(startRow, false);
                interval.setEndRow(stopRow, false);
            } else {
                // An included start is filled with zeros after the part and an excluded start with
                // ones. An included stop is filled with ones and an excluded stop with zeros. With
                // offset 2, length 1 and 1 byte after, each bound is 4 bytes long.
                byte[] startRow = interval.isIncludeStartRow() ? Bytes.add(zerosBefore, interval.getStartRow(), zerosAfter) : Bytes.add(zerosBefore, interval.getStartRow(), onesAfter);
                byte[] stopRow = interval.isIncludeStopRow() ? Bytes.add(onesBefore, interval.getStopRow(), onesAfter) : Bytes.add(onesBefore, interval.getStopRow(), zerosAfter);

                interval.setStartRow(startRow);
                interval.setStopRow(stopRow);
            }
        }
        return intervals;
    }

    /**
     * IS_NULL(a) becomes EQUALS(a, NULL), so later code only has to handle two-operand calls. Any
     * other one-argument call, or any arity other than two, gives null. A two-argument call is
     * returned unchanged, whatever its function.
     */
    protected CallExpression convertToBinaryExpression(ResolvedExpression expression) {
        if (!(expression instanceof CallExpression)) {
            return null;
        }

        CallExpression callExp = (CallExpression) expression;
        if(expression.getResolvedChildren().size() == 1) {
            ResolvedExpression arg = expression.getResolvedChildren().get(0);
            // The null literal takes the argument's output type, so both operands have the same
            // type.
            ValueLiteralExpression nullExp = new ValueLiteralExpression(null, arg.getOutputDataType());
            if(callExp.getFunctionDefinition().equals(BuiltInFunctionDefinitions.IS_NULL)) {
                return CallExpression.permanent(BuiltInFunctionDefinitions.EQUALS, Arrays.asList(arg, nullExp), DataTypes.BOOLEAN());
            } else if(callExp.getFunctionDefinition().equals(BuiltInFunctionDefinitions.IS_NOT_NULL)) {
                return CallExpression.permanent(BuiltInFunctionDefinitions.NOT_EQUALS, Arrays.asList(arg, nullExp), DataTypes.BOOLEAN());
            }
            return null;
        } else if(expression.getResolvedChildren().size() != 2) {
            return null;
        }

        return callExp;
    }

    /**
     * The literal may stand on either side, but the tuple doesn't record which side it was. For "5
     * < a" the result is (a, 5), so callers mirror non-symmetric operators with
     * mirrorIfLiteralFirst.
     */
    protected Tuple2<String, Object> parseFieldNameAndLiteral(ResolvedExpression e1, ResolvedExpression e2) {
        Object literal;
        String fieldName;

        // If both sides are literals, e1 is taken as the literal and getFieldName(e2) returns
        // null, so the method returns null. Two field references also give null. A literal that is
        // null itself still yields a tuple with a null value.
        if (e1 instanceof ValueLiteralExpression) {
            literal = getLiteral((ValueLiteralExpression) e1);
            fieldName = getFieldName(e2);
        } else if (e2 instanceof ValueLiteralExpression) {
            literal = getLiteral((ValueLiteralExpression) e2);
            fieldName = getFieldName(e1);
        } else {
            return null;
        }

        if (fieldName == null) {
            return null;
        }
        return Tuple2.of(fieldName, literal);
    }

    /** The operator as seen from the field: "5 < a" compares like "a > 5". */
    protected static CompareFilter.CompareOp mirrorIfLiteralFirst(
            ResolvedExpression left, CompareFilter.CompareOp compareOp) {
        if (!(left instanceof ValueLiteralExpression)) {
            return compareOp;
        }
        // EQUAL, NOT_EQUAL and any other operator read the same from both sides, so they fall
        // through unchanged.
        switch (compareOp) {
            case GREATER:
                return CompareFilter.CompareOp.LESS;
            case GREATER_OR_EQUAL:
                return CompareFilter.CompareOp.LESS_OR_EQUAL;
            case LESS:
                return CompareFilter.CompareOp.GREATER;
            case LESS_OR_EQUAL:
                return CompareFilter.CompareOp.GREATER_OR_EQUAL;
            default:
                return compareOp;
        }
    }

    /**
     * The value is read as the literal's own conversion class, which is what
     * calculateRowKeyIntervals checks against the key part's class. A value that can't be read as
     * that class throws IllegalArgumentException.
     */
    private Object getLiteral(ValueLiteralExpression literalExpression) {
        Class<?> type = literalExpression.getOutputDataType().getConversionClass();
        return literalExpression.isNull()
                ? null
                : literalExpression.getValueAs(type).orElseThrow(IllegalArgumentException::new);
    }
    private String getFieldName(ResolvedExpression exp) {
        if (exp instanceof FieldReferenceExpression) {
            return ((FieldReferenceExpression) exp).getName();
        } else if (exp instanceof NestedFieldReferenceExpression) {
            NestedFieldReferenceExpression fieldAccess = (NestedFieldReferenceExpression) exp;
            // Nested references are joined with dots, so field names [cf, col] give "cf.col". Any
            // other expression gives null.
            return String.join(".", fieldAccess.getFieldNames());
        }

        return null;
    }

}
