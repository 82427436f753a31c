package org.apache.flink.connector.base.sink;

import org.apache.flink.connector.base.sink.writer.RetryableRequest;

/**
 * Builder of a {@link RetryableAsyncSink}: the options of {@link AsyncSinkBaseBuilder} and the
 * number of times a failed request is sent again. A getter returns null for an option not set.
 */
public abstract class RetryableAsyncSinkBuilder<
                InputT, RequestT, ConcreteBuilderT extends RetryableAsyncSinkBuilder<?, ?, ?>>
        extends AsyncSinkBaseBuilder<InputT, RetryableRequest<RequestT>, ConcreteBuilderT> {

    private Integer maxRetriesPerRequest;

    @SuppressWarnings("unchecked")
    public ConcreteBuilderT setMaxRetriesPerRequest(int maxRetriesPerRequest) {
        this.maxRetriesPerRequest = maxRetriesPerRequest;
        return (ConcreteBuilderT) this;
    }

    protected Integer getMaxRetriesPerRequest() {
        return maxRetriesPerRequest;
    }

    @Override
    public abstract RetryableAsyncSink<InputT, RequestT> build();
}
