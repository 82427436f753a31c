/*
 * A table sink that carries two options on top of the async ones: the maximum record size and the
 * retries per request. Null means an option was not set. addAsyncOptionsToSinkBuilder passes the
 * set options to a RetryableAsyncSinkBuilder after the base options. validateMaxRetries refuses
 * retries for an input that is not insert-only. equals and hashCode include both fields.
 */
package org.apache.flink.connector.base.table.sink;

import java.util.Objects;
import java.util.Optional;

import org.apache.flink.connector.base.sink.RetryableAsyncSinkBuilder;
import org.apache.flink.connector.base.sink.writer.RetryableRequest;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.types.RowKind;

/**
 * A table sink on a {@link org.apache.flink.connector.base.sink.RetryableAsyncSink}: the async
 * options (null: the sink builder's default), the maximum record size and the retries per request.
 */
public abstract class RetryableAsyncDynamicTableSink<RequestT>
        extends AsyncDynamicTableSink<RetryableRequest<RequestT>> {

    /**
     * Boxed, so that null can mean unset and the builder then keeps its own default.
     */
    protected final Long maxRecordSizeInBytes;
    protected final Integer maxRetriesPerRequest;

    protected RetryableAsyncDynamicTableSink(
            Integer maxBatchSize,
            Integer maxInFlightRequests,
            Integer maxBufferedRequests,
            Long maxBufferSizeInBytes,
            Long maxRecordSizeInBytes,
            Long maxTimeInBufferMS,
            Integer maxRetriesPerRequest) {
        // The base constructor takes no record size, so this class keeps it itself.
        super(
                maxBatchSize,
                maxInFlightRequests,
                maxBufferedRequests,
                maxBufferSizeInBytes,
                maxTimeInBufferMS);
        this.maxRecordSizeInBytes = maxRecordSizeInBytes;
        this.maxRetriesPerRequest = maxRetriesPerRequest;
    }

    /**
     * Overload for a RetryableAsyncSinkBuilder. It applies the base options first, then the two
     * options of this class.
     */
    protected RetryableAsyncSinkBuilder<?, RequestT, ?> addAsyncOptionsToSinkBuilder(
            RetryableAsyncSinkBuilder<?, RequestT, ?> builder) {
        super.addAsyncOptionsToSinkBuilder(builder);
        // Optional.ofNullable skips a null option, so the builder's setter runs only for options
        // that were set; the value is unboxed to the setter's primitive.
        Optional.ofNullable(maxRecordSizeInBytes).ifPresent(builder::setMaxRecordSizeInBytes);
        Optional.ofNullable(maxRetriesPerRequest).ifPresent(builder::setMaxRetriesPerRequest);
        return builder;
    }

    /**
     * A retried request is written after the requests sent while it failed, so a later change of
     * its key could be overwritten: retries are refused unless the input is insert-only.
     */
    protected void validateMaxRetries(ChangelogMode requestedMode) {
        // Null or zero retries pass for any input. Example: 3 retries with a mode that includes
        // UPDATE_AFTER throws.
        if (maxRetriesPerRequest != null
                && maxRetriesPerRequest > 0
                && !requestedMode.containsOnly(RowKind.INSERT)) {
            throw new ValidationException(
                    "Retries per request ("
                            + maxRetriesPerRequest
                            + ") need an insert-only input, but the input is "
                            + requestedMode);
        }
    }

    @Override
    public boolean equals(Object o) {
        // The cast below runs only when super.equals has returned true.
        if (!super.equals(o)) {
            return false;
        }
        RetryableAsyncDynamicTableSink<?> that = (RetryableAsyncDynamicTableSink<?>) o;
        return Objects.equals(maxRecordSizeInBytes, that.maxRecordSizeInBytes)
                && Objects.equals(maxRetriesPerRequest, that.maxRetriesPerRequest);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, with the base hash.
        return Objects.hash(super.hashCode(), maxRecordSizeInBytes, maxRetriesPerRequest);
    }
}
