/*
 * Translates Flink filter expressions into FilterExpression trees that can be pushed to the
 * Parquet reader. The public parse methods dispatch on the expression class; AND and OR calls are
 * built recursively from their two children, NOT from its one child, and any other call or bare
 * field reference is tried as a BinaryExpression or UnaryExpression. An expression that fits none
 * of these yields null, and the list form drops it with a debug log.
 */
package org.apache.flink.formats.parquet.filters;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.flink.table.expressions.CallExpression;
import org.apache.flink.table.expressions.Expression;
import org.apache.flink.table.expressions.FieldReferenceExpression;
import org.apache.flink.table.expressions.NestedFieldReferenceExpression;
import org.apache.flink.table.expressions.ResolvedExpression;
import org.apache.flink.table.functions.BuiltInFunctionDefinitions;
import org.apache.flink.table.functions.FunctionDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for {@code FilterExpression}
 * Unsupported expressions are ignored.
 */
public class FilterExpressionParser {

    private static final Logger LOG = LoggerFactory.getLogger(FilterExpressionParser.class);

    private static final String EXPRESSION_NOT_SUPPORTED = "Unsupported expression [{}] cannot be pushed to parquet reader.";

    private FilterExpressionParser() {
        // Thrown so that even reflective instantiation fails, since the class offers only static
        // methods.
        throw new AssertionError("no instances");
    }

    @Nullable
    public static FilterExpression parse(@Nullable Expression expression) {
        if (expression instanceof FieldReferenceExpression) {
            return parse((FieldReferenceExpression) expression);
        }
        if (expression instanceof NestedFieldReferenceExpression) {
            return parse((NestedFieldReferenceExpression)expression);
        }
        if (expression instanceof CallExpression) {
            return parse((CallExpression)expression);
        }
        // Null and any other expression class, such as a lone literal, cannot be pushed down.
        return null;
    }

    @Nonnull
    public static List<FilterExpression> parse(@Nullable List<ResolvedExpression> expressions) {
        List<FilterExpression> result = new ArrayList<>();
        // A null list is treated like an empty one.
        if (expressions == null) {
            return result;
        }

        // Each input is parsed on its own, so the result can be shorter than the input but keeps
        // its order.
        for (Expression expression : expressions) {
            FilterExpression filterExpression = parse(expression);
            if (filterExpression != null) {
                result.add(filterExpression);
            } else {
                LOG.debug(EXPRESSION_NOT_SUPPORTED, expression);
            }
        }
        return result;
    }

    @Nullable
    private static FilterExpression parse(@Nonnull CallExpression expression) {
        FunctionDefinition function = expression.getFunctionDefinition();
        List<Expression> children = expression.getChildren();
        // The arity check keeps the children.get calls in range; an AND, OR or NOT with another
        // child count falls through to the leaf checks below.
        if ((function == BuiltInFunctionDefinitions.OR || function == BuiltInFunctionDefinitions.AND)
            && children.size() == 2)
        {
            FilterExpression left = parse(children.get(0));
            FilterExpression right = parse(children.get(1));
            // If either side cannot be parsed, the whole AND or OR is dropped rather than kept in
            // part.
            if (left != null && right != null) {
                return function == BuiltInFunctionDefinitions.OR
                    ? new OrExpression(left, right)
                    : new AndExpression(left, right);
            }
        } else if (function == BuiltInFunctionDefinitions.NOT && children.size() == 1) {
            FilterExpression operand = parse(children.get(0));
            if (operand != null) {
                return new NotExpression(operand);
            }
        } else {
            // Comparisons are tried before UnaryExpression, so a call both could accept becomes a
            // BinaryExpression.
            if (BinaryExpression.isParsable(expression)) {
                return BinaryExpression.of(expression);
            } else if (UnaryExpression.isParsable(expression)) {
                return UnaryExpression.of(expression);
            }
        }
        return null;
    }

    @Nullable
    private static FilterExpression parse(@Nonnull FieldReferenceExpression expression) {
        // A bare field reference becomes a filter only when UnaryExpression accepts it.
        return UnaryExpression.isParsable(expression) ? UnaryExpression.of(expression) : null;
    }

    @Nullable
    private static FilterExpression parse(@Nonnull NestedFieldReferenceExpression expression) {
        return UnaryExpression.isParsable(expression) ? UnaryExpression.of(expression) : null;
    }
}
