/*
 * Writes batches of HBase mutations for one table through an async connection and a buffered
 * mutator that both belong to this writer. The base writer hands over batches through
 * submitRequestEntries; there an optional TTL is put on Puts, each mutation is sent, and once
 * every result is in, the requests that failed are reported back. flush and close drain the
 * mutator after the base writer's own work, and turning snapshots off keeps buffered requests out
 * of checkpoint state.
 */
package org.apache.flink.connector.hbase2.sink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.api.connector.sink2.Sink;
import org.apache.flink.connector.base.sink.writer.BufferedRequestState;
import org.apache.flink.connector.base.sink.writer.ElementConverter;
import org.apache.flink.connector.base.sink.writer.RetryableAsyncSinkWriter;
import org.apache.flink.connector.base.sink.writer.RetryableRequest;
import org.apache.flink.connector.hbase.security.HbaseSecurityModule;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.AsyncBufferedMutator;
import org.apache.hadoop.hbase.client.AsyncConnection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Mutation;
import org.apache.hadoop.hbase.client.Put;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBaseAsyncSinkWriter<T> extends RetryableAsyncSinkWriter<T, Mutation> {

    private static final Logger LOG = LoggerFactory.getLogger(HBaseAsyncSinkWriter.class);

    /**
     * Assigned inside the security-module callback, not by a plain constructor assignment.
     */
    private transient AsyncConnection asyncConnection;

    private final AsyncBufferedMutator asyncMutator;

    private final boolean snapshotsEnabled;

    private final long writeTtlMs;

    public HBaseAsyncSinkWriter(
            ElementConverter<T, RetryableRequest<Mutation>> elementConverter,
            Sink.InitContext context,
            String hTableName,
            Configuration hadoopConf,
            boolean snapshotsEnabled,
            long writeTtlMs,
            int maxBatchSize,
            int maxInFlightRequests,
            int maxBufferedRequests,
            long maxBatchSizeInBytes,
            long maxTimeInBufferMS,
            long maxRecordSizeInBytes,
            int maxRetriesPerRequest,
            Collection<BufferedRequestState<RetryableRequest<Mutation>>> states) {
        super(
                elementConverter,
                context,
                maxBatchSize,
                maxInFlightRequests,
                maxBufferedRequests,
                maxBatchSizeInBytes,
                maxTimeInBufferMS,
                maxRecordSizeInBytes,
                maxRetriesPerRequest,
                states);
        this.snapshotsEnabled = snapshotsEnabled;
        this.writeTtlMs = writeTtlMs;
        // The mutator below is built from asyncConnection, so the callback must have run and
        // assigned it by the time createConnection returns; get() blocks until the connection is
        // open.
        HbaseSecurityModule.createConnection(
                hadoopConf,
                () -> {
                    this.asyncConnection = ConnectionFactory.createAsyncConnection(hadoopConf).get();
                });
        // Periodic flushing is turned off: submitRequestEntries flushes each batch it hands to the
        // mutator. The buffer is sized to the maximum batch size in bytes.
        this.asyncMutator =
                asyncConnection
                        .getBufferedMutatorBuilder(TableName.valueOf(hTableName))
                        .disableWriteBufferPeriodicFlush()
                        .setWriteBufferSize(maxBatchSizeInBytes)
                        .build();
    }

    @Override
    public List<BufferedRequestState<RetryableRequest<Mutation>>> snapshotState(long checkpointId) {
        // With snapshots off, an empty list is stored, so requests still buffered at a checkpoint
        // are absent from state and are not restored after a restart.
        return snapshotsEnabled ? super.snapshotState(checkpointId) : Collections.emptyList();
    }

    @Override
    protected long getRequestSizeInBytes(Mutation requestEntry) {
        // The in-memory size estimate of the mutation is what gets measured against the byte
        // limits for batches and records.
        return requestEntry.heapSize();
    }

    @Override
    protected void submitRequestEntries(
            List<RetryableRequest<Mutation>> requests,
            Consumer<List<RetryableRequest<Mutation>>> requestResult) {
        // The stream is lazy: the TTL mapping below runs only when collect is called.
        Stream<Mutation> mutationStream = requests.stream().map(RetryableRequest::getRequest);
        // The TTL is set on the Puts themselves before they are buffered (HBase refuses a TTL on a
        // Delete). A value of 0 or below leaves them untouched.
        if (writeTtlMs > 0) {
            mutationStream =
                    mutationStream.map(
                            mutation -> mutation instanceof Put ? mutation.setTTL(writeTtlMs) : mutation);
        }
        List<Mutation> requestEntries = mutationStream.collect(Collectors.toList());
        // Synchronized because the completion callbacks may run on HBase client threads at the
        // same time.
        List<RetryableRequest<Mutation>> failedRequests = Collections.synchronizedList(new ArrayList<>());
        List<CompletableFuture<Void>> resultFutures = new ArrayList<>();
        Iterator<RetryableRequest<Mutation>> requestIter = requests.iterator();
        // mutate returns one future per mutation, in input order, so stepping through requestIter
        // alongside pairs each future with the request it came from.
        for (CompletableFuture<Void> future : asyncMutator.mutate(requestEntries)) {
            RetryableRequest<Mutation> request = requestIter.next();
            resultFutures.add(
                    future.whenComplete(
                            (ignore, err) -> {
                                if (err != null) {
                                    LOG.error("Error during HBase batch put", err);
                                    failedRequests.add(request);
                                }
                            }));
        }
        // allOf waits for the whenComplete futures rather than the raw ones, so every failure has
        // been added to the list before it is read. Example: of three requests only the second
        // fails; allOf completes exceptionally and requestResult receives just that request.
        CompletableFuture.allOf(resultFutures.toArray(new CompletableFuture[requestEntries.size()]))
                .whenComplete(
                        (ignore, err) -> {
                            if (err != null) {
                                requestResult.accept(failedRequests);
                                return;
                            }
                            // An empty list tells the base writer that the whole batch succeeded.
                            requestResult.accept(Collections.emptyList());
                        });
        // Periodic flushing is off, so without this call the batch could sit in the mutator's
        // buffer and its futures would not complete until the buffer filled.
        asyncMutator.flush();
    }

    @Override
    protected void flush() throws InterruptedException {
        // The base writer's flush runs first; the mutator is flushed after it so that whatever it
        // still buffers is sent.
        super.flush();
        this.asyncMutator.flush();
    }

    @Override
    public void close() {
        // The mutator is closed before the connection it was built from.
        super.close();
        if (asyncMutator != null) {
            asyncMutator.close();
        }
        if (asyncConnection != null) {
            try {
                asyncConnection.close();
            } catch (IOException e) {
                // A failure while closing the connection is logged and not rethrown, so close
                // itself does not fail.
                LOG.warn("Exception occurs while closing HBase Connection.", e);
            }
        }
    }
}
