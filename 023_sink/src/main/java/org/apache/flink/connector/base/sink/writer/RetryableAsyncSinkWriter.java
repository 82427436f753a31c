package org.apache.flink.connector.base.sink.writer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.flink.api.connector.sink2.Sink;

/**
 * An async sink writer that sends a failed request again, with its retry count raised, until the
 * count reaches {@code maxRetriesPerRequest}; a request that fails then fails the writer. An
 * element that the converter maps to no request (null) is dropped.
 */
public abstract class RetryableAsyncSinkWriter<InputT, RequestT>
        extends AsyncSinkWriter<InputT, RetryableRequest<RequestT>> {

    private final int maxRetriesPerRequest;

    public RetryableAsyncSinkWriter(
            ElementConverter<InputT, RetryableRequest<RequestT>> elementConverter,
            Sink.InitContext context,
            int maxBatchSize,
            int maxInFlightRequests,
            int maxBufferedRequests,
            long maxBatchSizeInBytes,
            long maxTimeInBufferMS,
            long maxRecordSizeInBytes,
            int maxRetriesPerRequest,
            Collection<BufferedRequestState<RetryableRequest<RequestT>>> states) {
        super(
                elementConverter,
                context,
                maxBatchSize,
                maxInFlightRequests,
                maxBufferedRequests,
                maxBatchSizeInBytes,
                maxTimeInBufferMS,
                maxRecordSizeInBytes,
                states);
        this.maxRetriesPerRequest = maxRetriesPerRequest;
    }

    /** Sends the requests and hands the failed ones to {@code requestResult} (empty: all done). */
    @Override
    protected abstract void submitRequestEntries(
            List<RetryableRequest<RequestT>> requests,
            Consumer<List<RetryableRequest<RequestT>>> requestResult);

    protected abstract long getRequestSizeInBytes(RequestT request);

    @Override
    protected void submitRequestEntries(
            List<RetryableRequest<RequestT>> requests,
            ResultHandler<RetryableRequest<RequestT>> resultHandler) {
        List<RetryableRequest<RequestT>> toSend =
                requests.stream().filter(r -> r.getRequest() != null).collect(Collectors.toList());
        submitRequestEntries(
                toSend,
                failed -> {
                    List<RetryableRequest<RequestT>> retries = new ArrayList<>();
                    for (RetryableRequest<RequestT> request : failed) {
                        if (request.getRetryCount() >= maxRetriesPerRequest) {
                            resultHandler.completeExceptionally(
                                    new IOException(
                                            "A request failed after "
                                                    + request.getRetryCount()
                                                    + " retries: "
                                                    + request.getRequest()));
                            return;
                        }
                        retries.add(
                                new RetryableRequest<>(
                                        request.getRequest(), request.getRetryCount() + 1));
                    }
                    if (retries.isEmpty()) {
                        resultHandler.complete();
                    } else {
                        resultHandler.retryForEntries(retries);
                    }
                });
    }

    @Override
    protected long getSizeInBytes(RetryableRequest<RequestT> request) {
        return request.getRequest() == null ? 0 : getRequestSizeInBytes(request.getRequest());
    }

    /** Sends every buffered entry and waits until no request is in flight. */
    protected void flush() throws InterruptedException {
        super.flush(true);
    }

    /** A full flush (end of input) runs through {@link #flush()}, which subclasses extend. */
    @Override
    public void flush(boolean flush) throws InterruptedException {
        if (flush) {
            flush();
        } else {
            super.flush(false);
        }
    }

    /** Entries that carry no request are dropped, so they are not stored either. */
    @Override
    public List<BufferedRequestState<RetryableRequest<RequestT>>> snapshotState(long checkpointId) {
        return super.snapshotState(checkpointId).stream()
                .map(
                        state ->
                                new BufferedRequestState<>(
                                        state.getBufferedRequestEntries().stream()
                                                .filter(e -> e.getRequestEntry().getRequest() != null)
                                                .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }
}
