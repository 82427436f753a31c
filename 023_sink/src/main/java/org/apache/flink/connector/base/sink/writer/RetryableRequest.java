package org.apache.flink.connector.base.sink.writer;

import java.io.Serializable;

/** A buffered request of a {@link RetryableAsyncSinkWriter} and how often it was sent again. */
public class RetryableRequest<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final T request;
    private final int retryCount;

    public RetryableRequest(T request) {
        this(request, 0);
    }

    public RetryableRequest(T request, int retryCount) {
        this.request = request;
        this.retryCount = retryCount;
    }

    public T getRequest() {
        return request;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
