/*
 * Handles one-argument null and boolean tests on a field, and a bare BOOLEAN field reference.
 * isParsable decides whether an expression is accepted, and of calls it before building a leaf
 * expression. convert first asks LeafExpression.buildColumn for the Parquet column. Null tests
 * become eq or notEq against null on any column that supports them; boolean tests become eq or
 * notEq against true or false, but only on a boolean column.
 */
package org.apache.flink.formats.parquet.filters;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.parquet.filter2.predicate.FilterApi;
import org.apache.parquet.filter2.predicate.FilterPredicate;
import org.apache.parquet.filter2.predicate.Operators;

/**
 * A Parquet null or boolean test on a column {@code OP(column)}. A bare BOOLEAN column reference
 * is read as {@code isTrue(column)}.
 */
public final class UnaryExpression extends LeafExpression {

    private static final long serialVersionUID = -3_046_711_208_935_472_861L;

    private static final String IS_NULL = "isNull";
    private static final String IS_NOT_NULL = "isNotNull";
    private static final String IS_TRUE = "isTrue";
    private static final String IS_FALSE = "isFalse";
    private static final String IS_NOT_TRUE = "isNotTrue";
    private static final String IS_NOT_FALSE = "isNotFalse";

    /**
     * The only function names accepted; a one-argument call whose name is not in this set is not
     * parsable.
     */
    private static final Set<String> FUNCTIONS = new HashSet<>(Arrays.asList(
        IS_NULL, IS_NOT_NULL, IS_TRUE, IS_FALSE, IS_NOT_TRUE, IS_NOT_FALSE
    ));

    public UnaryExpression(@Nonnull String column, @Nonnull LogicalType columnType, @Nonnull String function) {
        super(column, columnType, function);
    }

    /**
     * True for one of the six tests on a field, and for a bare BOOLEAN field.
     */
    public static boolean isParsable(@Nonnull ResolvedExpression expression) {
        Objects.requireNonNull(expression);
        if (expression instanceof CallExpression) {
            // The call must have exactly one child, and that child must be a field reference.
            List<Expression> children = expression.getChildren();
            return children.size() == 1
                && isFieldExpression(children.get(0))
                && FUNCTIONS.contains(getFunctionName((CallExpression) expression));
        }
        // A non-call is accepted only as a plain field of type BOOLEAN.
        return isFieldExpression(expression) && getType(expression).getTypeRoot() == LogicalTypeRoot.BOOLEAN;
    }

    /**
     * Callers must check isParsable first, otherwise this throws.
     */
    @Nonnull
    public static UnaryExpression of(@Nonnull ResolvedExpression expression) {
        if (!isParsable(expression)) {
            throw new IllegalArgumentException("Non-parsable expression: " + expression);
        }
        if (expression instanceof CallExpression) {
            // isParsable has already confirmed that the single child is a field expression.
            ResolvedExpression fieldExpression = (ResolvedExpression) expression.getChildren().get(0);
            return new UnaryExpression(
                getFieldName(fieldExpression),
                getType(fieldExpression),
                Objects.requireNonNull(getFunctionName((CallExpression) expression))
            );
        }
        // A bare field is read as isTrue, so a filter on f keeps only rows where f is true; in the
        // test file that is a = 2, 4 and 6, and the null row a = 1 is dropped.
        return new UnaryExpression(getFieldName(expression), getType(expression), IS_TRUE);
    }

    /**
     * Parquet's {@code notEq} with a value keeps null rows, as SQL's IS NOT TRUE / IS NOT FALSE do.
     * The boolean tests give no predicate on a non-BOOLEAN column.
     */
    @Override
    @Nullable
    @SuppressWarnings({"rawtypes", "unchecked"})
    public FilterPredicate convert(@Nullable EncodingDetails encoding) {
        // A null column fails the instanceof check below, so a type without a Parquet column gives
        // no predicate.
        Operators.Column<?> column = buildColumn(encoding);
        if (!(column instanceof Operators.SupportsEqNotEq)) {
            return null;
        }
        switch (function) {
            case IS_NULL:
                // Parquet's eq with a null value matches rows whose value is null; notEq with null
                // matches the rest.
                return FilterApi.eq((Operators.Column & Operators.SupportsEqNotEq) column, null);
            case IS_NOT_NULL:
                return FilterApi.notEq((Operators.Column & Operators.SupportsEqNotEq) column, null);
            default:
                break;
        }
        // From here on only boolean tests remain; on a column of any other type they give no
        // predicate.
        if (!(column instanceof Operators.BooleanColumn)) {
            return null;
        }
        Operators.BooleanColumn booleanColumn = (Operators.BooleanColumn) column;
        switch (function) {
            case IS_TRUE:
                return FilterApi.eq(booleanColumn, true);
            case IS_FALSE:
                return FilterApi.eq(booleanColumn, false);
            case IS_NOT_TRUE:
                // In the test file, isNotTrue(f) keeps a = 1 (null), 3 and 5 (false).
                return FilterApi.notEq(booleanColumn, true);
            case IS_NOT_FALSE:
                return FilterApi.notEq(booleanColumn, false);
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        // For example, isNotTrue(f) or isNull(b).
        return function + "(" + column + ")";
    }
}
