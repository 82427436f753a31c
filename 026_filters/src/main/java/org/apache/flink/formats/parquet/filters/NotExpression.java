/*
 * Negates the Parquet predicate of one wrapped filter expression. When the operand gives no
 * predicate, NOT also gives none, since negating a missing filter cannot tell which rows to keep.
 * Whether encoding details are needed is decided by the operand.
 */
package org.apache.flink.formats.parquet.filters;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.parquet.filter2.predicate.FilterApi;
import org.apache.parquet.filter2.predicate.FilterPredicate;

/**
 * A Parquet logical NOT expression {@code NOT operand} of a filter expression.
 */
public final class NotExpression extends FilterExpression {

    private static final long serialVersionUID = -5_563_021_417_730_385_914L;

    @Nonnull
    final FilterExpression operand;

    public NotExpression(@Nonnull FilterExpression operand) {
        this.operand = Objects.requireNonNull(operand);
    }

    @Override
    @Nullable
    public FilterPredicate convert(@Nullable EncodingDetails encoding) {
        // The encoding passes through unchanged, so a nested DECIMAL or timestamp operand still
        // gets the file's physical type.
        FilterPredicate predicate = this.operand.convert(encoding);
        return predicate == null ? null : FilterApi.not(predicate);
    }

    @Override
    public boolean requiresEncodingDetails() {
        return this.operand.requiresEncodingDetails();
    }

    @Override
    public String toString() {
        return "not(" + this.operand + ")";
    }
}
