package org.apache.flink.connector.base.sink;

import org.apache.flink.connector.base.sink.writer.ElementConverter;
import org.apache.flink.connector.base.sink.writer.RetryableRequest;

/**
 * An async sink whose buffered entries carry a retry count, so that a writer can send a failed
 * request again up to {@code maxRetriesPerRequest} times. The request type need not be
 * serializable: the writer state serializer of the sink stores the requests.
 */
public abstract class RetryableAsyncSink<InputT, RequestT>
        extends AsyncSinkBase<InputT, RetryableRequest<RequestT>> {

    private final int maxRetriesPerRequest;

    protected RetryableAsyncSink(
            ElementConverter<InputT, RequestT> elementConverter,
            int maxBatchSize,
            int maxInFlightRequests,
            int maxBufferedRequests,
            long maxBatchSizeInBytes,
            long maxTimeInBufferMS,
            long maxRecordSizeInBytes,
            int maxRetriesPerRequest) {
        super(
                (element, context) ->
                        new RetryableRequest<>(elementConverter.apply(element, context)),
                maxBatchSize,
                maxInFlightRequests,
                maxBufferedRequests,
                maxBatchSizeInBytes,
                maxTimeInBufferMS,
                maxRecordSizeInBytes);
        this.maxRetriesPerRequest = maxRetriesPerRequest;
    }

    protected int getMaxRetriesPerRequest() {
        return maxRetriesPerRequest;
    }
}
