/*
 * Writes each buffered RetryableRequest as its retry count, the byte length of the request, then
 * the bytes from serializeRequest. deserializeRequestFromStream reads the same three values in the
 * same order and rebuilds the request with its count. Example: a 10-byte request retried twice
 * takes 4 + 4 + 10 = 18 bytes.
 */
package org.apache.flink.connector.base.sink.writer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores the buffered entries of a {@link RetryableAsyncSinkWriter}: the retry count of each entry
 * and its request as the bytes that {@link #serializeRequest} gives.
 */
public abstract class RetryableAsyncSinkWriterStateSerializer<RequestT>
        extends AsyncSinkWriterStateSerializer<RetryableRequest<RequestT>> {

    protected abstract byte[] serializeRequest(RequestT request) throws IOException;

    protected abstract RequestT deserializeRequest(byte[] requestBytes) throws IOException;

    @Override
    protected void serializeRequestToStream(RetryableRequest<RequestT> request, DataOutputStream out)
            throws IOException {
        byte[] bytes = serializeRequest(request.getRequest());
        out.writeInt(request.getRetryCount());
        // The length prefix tells the reader exactly how many bytes of the request to read back.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    @Override
    protected RetryableRequest<RequestT> deserializeRequestFromStream(
            long requestSize, DataInputStream in) throws IOException {
        // The read order must match the write order above: count first, then length, then the
        // bytes.
        int retryCount = in.readInt();
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new RetryableRequest<>(deserializeRequest(bytes), retryCount);
    }
}
