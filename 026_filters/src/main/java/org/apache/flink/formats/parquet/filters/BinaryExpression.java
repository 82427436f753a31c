/*
 * Represents a comparison between one column and a constant and turns it into a Parquet predicate.
 * The static of method builds it from a call expression whose two children are a field reference
 * and a literal, once isParsable has accepted the call; when the literal comes first the
 * comparison is mirrored so the column always sits on the left. At conversion time evaluate
 * recasts the stored literal into the Java type Parquet uses for the column's logical type,
 * consulting EncodingDetails for decimals and timestamps, and build picks the FilterApi operator
 * named by the function. When the value cannot be represented exactly, conversion yields null
 * rather than an approximate predicate.
 */
package org.apache.flink.formats.parquet.filters;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.flink.formats.parquet.vector.reader.TimestampColumnReader;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.expressions.ValueLiteralExpression;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.parquet.filter2.predicate.FilterApi;
import org.apache.parquet.filter2.predicate.FilterPredicate;
import org.apache.parquet.filter2.predicate.Operators;
import org.apache.parquet.io.api.Binary;
import org.apache.parquet.schema.LogicalTypeAnnotation;
import org.apache.parquet.schema.PrimitiveType;

/**
 * A Parquet logical comparison expression {@code column OP value}.
 */
public final class BinaryExpression extends LeafExpression {

    private static final long serialVersionUID = 980_905_516_965_769_401L;

    /**
     * The raw literal value, reread as a different Java class on each call of convert.
     */
    @Nonnull
    final Object value;
    /**
     * The literal's Flink data type, kept so evaluate can rebuild the literal and read it back as
     * the class the column needs.
     */
    @Nonnull
    final DataType valueType;

    public BinaryExpression(
        @Nonnull String column,
        @Nonnull LogicalType columnType,
        @Nonnull String function,
        @Nonnull Object value,
        @Nonnull DataType valueType
    ) {
        super(column, columnType, function);
        this.value = Objects.requireNonNull(value);
        // The value is part of this Serializable expression's state, so non-serializable values
        // are rejected up front.
        if (!(this.value instanceof Serializable)) {
            throw new IllegalArgumentException("value should be serializable");
        }
        this.valueType = Objects.requireNonNull(valueType);
    }
    
    @Nonnull
    public Object getValue() {
        return value;
    }

    @Nonnull
    public DataType getValueType() {
        return valueType;
    }

    private static final String EQUALS = "equals";
    private static final String GREATER_THAN = "greaterThan";
    private static final String GREATER_THAN_OR_EQUAL = "greaterThanOrEqual";
    private static final String LESS_THAN = "lessThan";
    private static final String LESS_THAN_OR_EQUAL = "lessThanOrEqual";
    private static final String NOT_EQUALS = "notEquals";
    
    /**
     * The six built-in function names isParsable accepts; any other name makes the call
     * non-parsable.
     */
    private static final Set<String> FUNCTIONS = new HashSet<>(Arrays.asList(
        EQUALS, NOT_EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL
    ));

    /**
     * Maps each comparison to the one that holds with its operands swapped: lessThan(5, x),
     * meaning 5 < x, becomes greaterThan(x, 5), while equals and notEquals map to themselves.
     */
    private static final Map<String, String> FUNCTION_SWAPS;
    static {
        FUNCTION_SWAPS =  new HashMap<String, String>() {{
            put(EQUALS, EQUALS);
            put(NOT_EQUALS, NOT_EQUALS);
            put(LESS_THAN, GREATER_THAN);
            put(LESS_THAN_OR_EQUAL, GREATER_THAN_OR_EQUAL);
            put(GREATER_THAN, LESS_THAN);
            put(GREATER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL);
        }};
    }

    @Nonnull
    public static BinaryExpression of(@Nonnull CallExpression expression) {
        Objects.requireNonNull(expression);

        // After this check there are exactly two children, one a field reference and the other a
        // literal, so the casts in either branch below cannot fail.
        if (!isParsable(expression)) {
            throw new IllegalArgumentException("Non-parsable expression: " + expression);
        }

        List<Expression> children = expression.getChildren();
        ResolvedExpression fieldExpression;
        ValueLiteralExpression literal;
        String function;

        if (isFieldExpression(children.get(0))) {
            fieldExpression = (ResolvedExpression) children.get(0);
            literal = (ValueLiteralExpression) children.get(1);
            function = getFunctionName(expression);
        } else {
            fieldExpression = (ResolvedExpression) children.get(1);
            literal = (ValueLiteralExpression) children.get(0);
            function = FUNCTION_SWAPS.get(getFunctionName(expression));
        }

        Optional<Object> literalObject = literal.getValueAs(Object.class);
        if (!literalObject.isPresent()) {
            throw new IllegalArgumentException("literal value is not present in " + expression);
        }

        return new BinaryExpression(
            getFieldName(fieldExpression),
            getType(fieldExpression),
            Objects.requireNonNull(function),
            literalObject.get(),
            Objects.requireNonNull(literal.getOutputDataType())
        );
    }

    /**
     * Maps the function name to the matching FilterApi comparison on the given column and value;
     * an unrecognized name yields null, which convert passes on as no predicate.
     */
    private <C extends Comparable<C>, COL extends Operators.Column<C> & Operators.SupportsLtGt>
        FilterPredicate build(COL column, C value)
    {
        switch (function) {
            case EQUALS:
                return FilterApi.eq(column, value);
            case GREATER_THAN:
                return FilterApi.gt(column, value);
            case GREATER_THAN_OR_EQUAL:
                return FilterApi.gtEq(column, value);
            case LESS_THAN:
                return FilterApi.lt(column, value);
            case LESS_THAN_OR_EQUAL:
                return FilterApi.ltEq(column, value);
            case NOT_EQUALS:
                return FilterApi.notEq(column, value);
            default:
                return null;
        }
    }
    

    /**
     * Rebuilds the literal from the stored value and type and reads it back as the class Parquet
     * expects for the column's type root: all small integer types as Integer, strings as Binary,
     * DATE as the int epoch-day count and TIME as milliseconds of the day. Unlisted types, or
     * literals that cannot be read as that class, give an empty result, which makes convert return
     * null.
     */
    private Optional<?> evaluate(@Nullable EncodingDetails encoding) {
        ValueLiteralExpression literal = new ValueLiteralExpression(value, valueType);
        if (this.columnType.getTypeRoot() == null) {
            return Optional.empty();
        }
        switch (this.columnType.getTypeRoot()) {
            case BOOLEAN:
                return literal.getValueAs(Boolean.class);
            case TINYINT:
            case SMALLINT:
            case INTEGER:
                return literal.getValueAs(Integer.class);
            case DOUBLE:
                return literal.getValueAs(Double.class);
            case FLOAT:
                return literal.getValueAs(Float.class);
            case BIGINT:
                return literal.getValueAs(Long.class);
            case VARCHAR:
            case CHAR:
                return literal.getValueAs(String.class).map(Binary::fromString);
            case DATE:
                // For example, 1970-01-11 gives 10.
                return literal.getValueAs(LocalDate.class).map(x -> (int)x.toEpochDay());
            case TIME_WITHOUT_TIME_ZONE:
                return literal.getValueAs(LocalTime.class).map(x -> (int)(x.toNanoOfDay() / TimestampColumnReader.NANOS_PER_MILLISECOND));
            case DECIMAL:
                return evaluateDecimal(literal, encoding);
            // Decimals and timestamps depend on the physical column encoding, so these branches
            // alone use the encoding details.
            case TIMESTAMP_WITHOUT_TIME_ZONE:
                return evaluateTimestampNtz(literal, encoding);
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                return evaluateTimestampLtz(literal, encoding);
            default:
                return Optional.empty();
        }
    }

    /**
     * Always yields no value, so comparisons on local-time-zone timestamp columns never become
     * Parquet predicates.
     */
    private Optional<Long> evaluateTimestampLtz(
        @Nonnull ValueLiteralExpression literal,
        @Nullable EncodingDetails encoding
    ) {
        return Optional.empty();
    }

    /**
     * Converts the literal date-time into the INT64 value stored in the column, in the column's
     * annotated time unit; without encoding details, a timestamp annotation or INT64 storage there
     * is nothing to compare against, so the result is empty.
     */
    private Optional<Long> evaluateTimestampNtz(
        @Nonnull ValueLiteralExpression literal,
        @Nullable EncodingDetails encoding
    ) {

        if (encoding == null) {
            return Optional.empty();
        }

        LocalDateTime literalValue = literal.getValueAs(LocalDateTime.class).orElse(null);
        LogicalTypeAnnotation.TimeUnit timeUnit = encoding.getTimeUnit(column);
        PrimitiveType.PrimitiveTypeName primitiveTypeName = encoding.getPrimitiveTypeName(column);

        if (literalValue == null || timeUnit == null || primitiveTypeName != PrimitiveType.PrimitiveTypeName.INT64) {
            return Optional.empty();
        }

        TimestampData timestampData = TimestampData.fromLocalDateTime(literalValue);
        long millis;
        long nanoOfMillisecond;

        // With UTC timestamps the date-time is read as UTC; otherwise java.sql.Timestamp
        // interprets it in the JVM default time zone, so the same literal can map to a different
        // instant.
        if (encoding.isUtcTimestamp()) {
            millis = timestampData.getMillisecond();
            nanoOfMillisecond = timestampData.getNanoOfMillisecond();
        } else {
            Timestamp timestamp = timestampData.toTimestamp();
            millis = timestamp.getTime();
            // getNanos holds the whole fraction of the second, so the remainder keeps only the
            // part below one millisecond.
            nanoOfMillisecond = timestamp.getNanos() % TimestampColumnReader.NANOS_PER_MILLISECOND;
        }

        try {
            switch (timeUnit) {
                case MILLIS:
                    return Optional.of(toMillisExact(millis, nanoOfMillisecond));
                case MICROS:
                    return Optional.of(toMicrosExact(millis, nanoOfMillisecond));
                case NANOS:
                    return Optional.of(toNanosExact(millis, nanoOfMillisecond));
                default:
                    return Optional.empty();
            }
        } catch (ArithmeticException ex) {
            return Optional.empty();
        }

    }

    /**
     * multiplyExact and addExact throw ArithmeticException on long overflow, which
     * evaluateTimestampNtz catches.
     */
    private static Long toNanosExact(long millis, long nanoOfMillisecond) {
        long nanos = Math.multiplyExact(millis, TimestampColumnReader.NANOS_PER_MILLISECOND);
        return Math.addExact(nanos, nanoOfMillisecond);
    }

    private static Long toMicrosExact(long millis, long nanoOfMillisecond) {
        // A remainder means the literal has sub-microsecond digits that a MICROS column cannot
        // hold.
        if (nanoOfMillisecond % TimestampColumnReader.NANOS_PER_MICROSECONDS != 0) {
            throw new ArithmeticException("precision loss");
        }
        return Math.addExact(
            Math.multiplyExact(millis, TimestampColumnReader.MICROS_PER_MILLISECOND),
            nanoOfMillisecond / TimestampColumnReader.NANOS_PER_MICROSECONDS
        );
    }

    private static Long toMillisExact(long millis, long nanoOfMillisecond) {
        // A MILLIS column can hold the literal only when it has no sub-millisecond part.
        if (nanoOfMillisecond != 0) {
            throw new ArithmeticException("precision loss");
        }
        return millis;
    }


    /**
     * Turns a decimal literal into the column's unscaled integer form: the literal is rescaled to
     * the column's scale and its unscaled value is stored as INT32, INT64 or fixed-length bytes
     * depending on the physical type. For example, with scale 2, 1.5 becomes 1.50 and is compared
     * as 150, while 1.234 has scale 3 and gives an empty result.
     */
    private Optional<?> evaluateDecimal(@Nonnull ValueLiteralExpression literal, @Nullable EncodingDetails encoding) {
        if (encoding == null) {
            return Optional.empty();
        }

        BigDecimal literalValue = literal.getValueAs(BigDecimal.class).orElse(null);
        PrimitiveType primitiveType = encoding.getPrimitiveType(column);
        PrimitiveType.PrimitiveTypeName primitiveTypeName = encoding.getPrimitiveTypeName(column);

        if (primitiveType == null
            || literalValue == null
            || !(this.columnType instanceof DecimalType)
            || primitiveTypeName == null)
        {
            return Optional.empty();
        }

        int columnScale = ((DecimalType) columnType).getScale();
        if (literalValue.scale() > columnScale) {
            // precision loss
            return Optional.empty();
        }

        // UNNECESSARY cannot throw here because the scale only grows, which only appends trailing
        // zeros.
        literalValue = literalValue.setScale(columnScale, RoundingMode.UNNECESSARY);
        BigInteger unscaledValue = literalValue.unscaledValue();

        try {
            switch (primitiveTypeName) {
                case INT32:
                    // intValueExact and longValueExact throw when the unscaled value does not fit,
                    // which the catch below turns into an empty result.
                    return Optional.of(unscaledValue.intValueExact());
                case INT64:
                    return Optional.of(unscaledValue.longValueExact());
                case FIXED_LEN_BYTE_ARRAY:
                    // Big-endian two's-complement bytes, sign-extended to the column's fixed
                    // length. For example, 150 in a 2-byte column gives {0x00, 0x96}.
                    return Optional.of(Binary.fromReusedByteArray(
                        toFixedLength(unscaledValue, primitiveType.getTypeLength())));
                default:
                    return Optional.empty();
            }
        } catch (ArithmeticException ex) {
            return Optional.empty();
        }
    }
    
    /**
     * Pads the minimal two's-complement bytes on the left with the sign byte, so -2 in a 4-byte
     * column becomes {0xFF, 0xFF, 0xFF, 0xFE}; an array already at least that long is returned
     * unchanged.
     */
    private static byte[] toFixedLength(BigInteger unscaledValue, int length) {
        byte[] bytes = unscaledValue.toByteArray();
        if (bytes.length >= length) {
            return bytes;
        }
        byte[] padded = new byte[length];
        Arrays.fill(padded, 0, length - bytes.length, unscaledValue.signum() < 0 ? (byte) 0xFF : (byte) 0);
        System.arraycopy(bytes, 0, padded, length - bytes.length, bytes.length);
        return padded;
    }

    @Override
    @Nullable
    public FilterPredicate convert(@Nullable EncodingDetails encoding) {
        // The column comes from the leaf's buildColumn with the same encoding details, and the
        // value from evaluate, with an empty evaluation turned into null.
        Operators.Column<?> column = buildColumn(encoding);
        Object value = evaluate(encoding).orElse(null);

        // Only a column that supports ordering comparisons together with a Comparable value
        // reaches build; anything else, including a null value, means no predicate.
        if (column instanceof Operators.SupportsLtGt && (value instanceof Comparable)) {
            return build((Operators.Column & Operators.SupportsLtGt) column, (Comparable) value);
        }
        return null;
    }

    /**
     * Accepts only literals whose value can be read and is Serializable, matching the
     * constructor's check; a literal with no value fails the instanceof test.
     */
    private static boolean isParsableLiteral(@Nonnull Expression expression) {
        Objects.requireNonNull(expression);
        if (!isLiteral(expression)) {
            return false;
        }
        ValueLiteralExpression literal = (ValueLiteralExpression) expression;
        Object value = literal.getValueAs(Object.class).orElse(null);
        return value instanceof Serializable;
    }

    public static boolean isParsable(@Nonnull CallExpression expression) {
        Objects.requireNonNull(expression);

        List<Expression> children = expression.getChildren();
        // Only two-operand calls qualify; one child must be a field reference, one a parsable
        // literal, and the function one of the known comparisons.
        if (children.size() != 2) {
            return false;
        }
        boolean hasFieldExpression = isFieldExpression(children.get(0)) || isFieldExpression(children.get(1));
        boolean hasLiteral = isParsableLiteral(children.get(0)) || isParsableLiteral(children.get(1));
        return hasFieldExpression && hasLiteral && FUNCTIONS.contains(getFunctionName(expression));
    }
    
    @Override
    public String toString() {
        return function + "(" + column + ", " + value + ")";
    }
}
