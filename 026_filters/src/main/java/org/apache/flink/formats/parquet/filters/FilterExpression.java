package org.apache.flink.formats.parquet.filters;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.FieldReferenceExpression;
import org.apache.flink.table.expressions.NestedFieldReferenceExpression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.expressions.ValueLiteralExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinition;
import org.apache.flink.table.functions.FunctionDefinition;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.parquet.filter2.predicate.FilterPredicate;

/**
 * A filter expression which can be pushed down to Parquet level
 * so records which does not match predicates will be discarded.
 */
public abstract class FilterExpression implements Serializable {

    /**
     * Convert this expression into a Parquet {@code FilterPredicate}.
     *
     * @param encoding Storage specific details
     *
     * @return the Parquet predicate, or null if this expression cannot be converted
     */
    @Nullable
    public abstract FilterPredicate convert(@Nullable EncodingDetails encoding);

    /**
     * Whether this filter expression requires {@code EncodingDetails}.
     *
     * @return true, if this expression requires {@code EncodingDetails} for conversion
     */

    public abstract boolean requiresEncodingDetails();

    /**
     * Plain and nested field references are both treated as column references.
     */
    protected static boolean isFieldExpression(@Nullable Expression expression) {
        return expression instanceof FieldReferenceExpression
            || expression instanceof NestedFieldReferenceExpression;
    }

    protected static boolean isLiteral(@Nullable Expression expression) {
        return expression instanceof ValueLiteralExpression;
    }

    protected static boolean isBuiltIn(@Nullable FunctionDefinition function) {
        return function instanceof BuiltInFunctionDefinition;
    }

    /**
     * Null for non-built-in functions, so user-defined functions never match a supported name.
     */
    @Nullable
    protected static String getFunctionName(@Nonnull CallExpression expression) {
        Objects.requireNonNull(expression);
        FunctionDefinition function = expression.getFunctionDefinition();
        return isBuiltIn(function) ? ((BuiltInFunctionDefinition)function).getName() : null;
    }

    /**
     * Nested references use the unquoted name, which matches the dot-joined keys in
     * EncodingDetails. Any other expression kind throws.
     */
    @Nonnull
    protected static String getFieldName(@Nonnull ResolvedExpression fieldExpression) {
        Objects.requireNonNull(fieldExpression);
        if (fieldExpression instanceof FieldReferenceExpression) {
            return ((FieldReferenceExpression) fieldExpression).getName();
        } else if (fieldExpression instanceof NestedFieldReferenceExpression) {
            return String.join(".", ((NestedFieldReferenceExpression) fieldExpression).getFieldNames());
        }
        throw new IllegalArgumentException("Invalid expression");
    }

    /**
     * The column type is taken from the expression's output type.
     */
    @Nonnull
    protected static LogicalType getType(@Nonnull ResolvedExpression expression) {
        Objects.requireNonNull(expression);
        return expression.getOutputDataType().getLogicalType();
    }
}
