package org.apache.flink.formats.parquet.filters;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.parquet.filter2.predicate.FilterApi;
import org.apache.parquet.filter2.predicate.FilterPredicate;

/**
 * A Parquet logical OR expression {@code left OR right} of two filter expressions.
 */
public final class OrExpression extends FilterExpression {

    private static final long serialVersionUID = 7_318_524_980_113_650_207L;

    @Nonnull
    final FilterExpression left;
    @Nonnull
    final FilterExpression right;

    public OrExpression(@Nonnull FilterExpression left, @Nonnull FilterExpression right) {
        this.left = Objects.requireNonNull(left);
        this.right = Objects.requireNonNull(right);
    }

    @Override
    @Nullable
    public FilterPredicate convert(@Nullable EncodingDetails encoding) {
        // If either side gives no predicate, rows matching only that side could be dropped, so the
        // whole OR gives none.
        FilterPredicate leftPredicate = this.left.convert(encoding);
        FilterPredicate rightPredicate = this.right.convert(encoding);
        if (leftPredicate != null && rightPredicate != null) {
            return FilterApi.or(leftPredicate, rightPredicate);
        }
        return null;
    }

    @Override
    public boolean requiresEncodingDetails() {
        return this.left.requiresEncodingDetails() || this.right.requiresEncodingDetails();
    }

    @Override
    public String toString() {
        return "or(" + this.left + ", " + this.right + ")";
    }
}
