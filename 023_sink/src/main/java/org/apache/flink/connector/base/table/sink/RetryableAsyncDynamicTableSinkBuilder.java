/*
 * Collects the maximum record size and the retries per request as boxed values that stay null
 * until a setter runs. Each setter returns the concrete builder type, so calls can be chained. A
 * subclass's build() reads the values through the protected getters.
 */
package org.apache.flink.connector.base.table.sink;

import org.apache.flink.connector.base.sink.writer.RetryableRequest;

/** Builder of a {@link RetryableAsyncDynamicTableSink}; a getter returns null for an unset option. */
public abstract class RetryableAsyncDynamicTableSinkBuilder<
                RequestT,
                ConcreteBuilderT extends RetryableAsyncDynamicTableSinkBuilder<?, ?>>
        extends AsyncDynamicTableSinkBuilder<RetryableRequest<RequestT>, ConcreteBuilderT> {

    /**
     * Null until the setter is called, which tells an unset option apart from a set 0.
     */
    private Long maxRecordSizeInBytes;
    private Integer maxRetriesPerRequest;

    /**
     * The unchecked cast holds as long as each subclass names itself as ConcreteBuilderT.
     */
    @SuppressWarnings("unchecked")
    public ConcreteBuilderT setMaxRecordSizeInBytes(long maxRecordSizeInBytes) {
        this.maxRecordSizeInBytes = maxRecordSizeInBytes;
        return (ConcreteBuilderT) this;
    }

    @SuppressWarnings("unchecked")
    public ConcreteBuilderT setMaxRetriesPerRequest(int maxRetriesPerRequest) {
        this.maxRetriesPerRequest = maxRetriesPerRequest;
        return (ConcreteBuilderT) this;
    }

    protected Long getMaxRecordSizeInBytes() {
        return maxRecordSizeInBytes;
    }

    protected Integer getMaxRetriesPerRequest() {
        return maxRetriesPerRequest;
    }

    @Override
    public abstract RetryableAsyncDynamicTableSink<RequestT> build();
}
