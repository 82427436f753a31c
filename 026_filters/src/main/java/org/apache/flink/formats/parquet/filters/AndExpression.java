/*
 * Combines two filter expressions with a logical AND and turns them into one Parquet predicate.
 * Both sides are converted with the same encoding details, and the combined predicate exists only
 * when both sides convert.
 */
package org.apache.flink.formats.parquet.filters;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.parquet.filter2.predicate.FilterApi;
import org.apache.parquet.filter2.predicate.FilterPredicate;

/**
 * A Parquet logical AND expression {@code left AND right} of two filter expressions.
 */
public final class AndExpression extends FilterExpression {

    private static final long serialVersionUID = -2_802_899_402_036_439_520L;

    @Nonnull
    final FilterExpression left;
    @Nonnull
    final FilterExpression right;

    public AndExpression(@Nonnull FilterExpression left, @Nonnull FilterExpression right) {
        this.left = Objects.requireNonNull(left);
        this.right = Objects.requireNonNull(right);
    }
    
    @Override
    @Nullable
    public FilterPredicate convert(@Nullable EncodingDetails encoding) {
        // Both operands are converted before either result is checked, and the method yields null
        // unless both give a predicate, so a side that cannot be pushed down drops the whole
        // conjunction.
        FilterPredicate leftPredicate = this.left.convert(encoding);
        FilterPredicate rightPredicate = this.right.convert(encoding);
        if (leftPredicate != null && rightPredicate != null) {
            return FilterApi.and(leftPredicate, rightPredicate);
        }
        return null;
    }

    @Override
    public boolean requiresEncodingDetails() {
        // Encoding details are needed as soon as either operand needs them.
        return this.left.requiresEncodingDetails() || this.right.requiresEncodingDetails();
    }

    @Override
    public String toString() {
        return "and(" + this.left + ", " + this.right + ")";
    }
}
