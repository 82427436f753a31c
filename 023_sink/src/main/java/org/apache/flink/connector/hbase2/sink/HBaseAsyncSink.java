/*
 * Builds the runtime sink that turns each input element into an HBase Mutation and writes it
 * through HBaseAsyncSinkWriter. The HBase configuration is kept as bytes from construction on and
 * rebuilt each time a writer is made, so the sink itself can be serialized. createWriter and
 * restoreWriter share one path; a fresh writer simply starts with no recovered requests. Its
 * Builder replaces every buffering, retry, snapshot and TTL setting left unset with a fixed
 * default.
 */
package org.apache.flink.connector.hbase2.sink;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import org.apache.flink.api.connector.sink2.Sink;
import org.apache.flink.connector.base.sink.RetryableAsyncSink;
import org.apache.flink.connector.base.sink.RetryableAsyncSinkBuilder;
import org.apache.flink.connector.base.sink.writer.BufferedRequestState;
import org.apache.flink.connector.base.sink.writer.ElementConverter;
import org.apache.flink.connector.base.sink.writer.RetryableRequest;
import org.apache.flink.connector.hbase.sink.HBaseMutationConverter;
import org.apache.flink.connector.hbase.util.HBaseConfigurationUtil;
import org.apache.flink.connector.hbase.util.HBaseLookupFunctionUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.Mutation;

/** HBase Sink implementation. */
public class HBaseAsyncSink<T> extends RetryableAsyncSink<T, Mutation> {

    private final HBaseMutationConverter<T> mutationConverter;
    private final byte[] serializedHbaseConfig;
    private final String hTableName;
    private final boolean snapshotsEnabled;
    private final long writeTtlMs;

    HBaseAsyncSink(
            HBaseMutationConverter<T> mutationConverter,
            String hTableName,
            Configuration hbaseConf,
            boolean snapshotsEnabled,
            long writeTtlMs,
            int maxBatchSize,
            int maxInFlightRequests,
            int maxBufferedRequests,
            long maxBatchSizeInBytes,
            long maxTimeInBufferMS,
            long maxRecordSizeInBytes,
            int maxRetriesPerRequest) {
        // The lambda is cast to an intersection type so that it is itself Serializable and can
        // travel with the sink; it ignores the context and calls the captured converter.
        super(
                (ElementConverter<T, Mutation> & Serializable)
                        (element, ctx) -> mutationConverter.convertToMutation(element),
                maxBatchSize,
                maxInFlightRequests,
                maxBufferedRequests,
                maxBatchSizeInBytes,
                maxTimeInBufferMS,
                maxRecordSizeInBytes,
                maxRetriesPerRequest);
        this.snapshotsEnabled = snapshotsEnabled;
        this.writeTtlMs = writeTtlMs;
        this.mutationConverter = mutationConverter;
        // Hadoop's Configuration is not java.io.Serializable, so only its serialized bytes are
        // kept as a field.
        this.serializedHbaseConfig = HBaseConfigurationUtil.serializeConfiguration(hbaseConf);
        this.hTableName = hTableName;
    }

    @Override
    public HBaseAsyncSinkWriter<T> createWriter(Sink.InitContext context) {
        // Passing an empty state list lets a fresh writer and a restored one take the same code
        // path.
        return restoreWriter(context, Collections.emptyList());
    }

    @Override
    public HBaseAsyncSinkWriter<T> restoreWriter(
            Sink.InitContext context,
            Collection<BufferedRequestState<RetryableRequest<Mutation>>> recoveredState) {
        // Each writer rebuilds its own Configuration from the stored bytes rather than sharing one
        // instance.
        Configuration hbaseConf =
                HBaseLookupFunctionUtils.prepareRuntimeConfiguration(serializedHbaseConfig);
        // The converter is opened before the writer exists, so it is ready before the first
        // element is converted; this runs again for each writer created.
        mutationConverter.open();
        return new HBaseAsyncSinkWriter<>(
                getElementConverter(),
                context,
                hTableName,
                hbaseConf,
                snapshotsEnabled,
                writeTtlMs,
                getMaxBatchSize(),
                getMaxInFlightRequests(),
                getMaxBufferedRequests(),
                getMaxBatchSizeInBytes(),
                getMaxTimeInBufferMS(),
                getMaxRecordSizeInBytes(),
                getMaxRetriesPerRequest(),
                recoveredState);
    }

    @Override
    public HBaseSinkStateSerializer getWriterStateSerializer() {
        // Returns a new serializer on each call; its format version is 0.
        return new HBaseSinkStateSerializer();
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Builder for {@link HBaseAsyncSink}. */
    public static class Builder<InputT>
            extends RetryableAsyncSinkBuilder<InputT, Mutation, Builder<InputT>> {

        private static final int DEFAULT_MAX_BATCH_SIZE = 500;
        private static final int DEFAULT_MAX_IN_FLIGHT_REQUESTS = 50;
        private static final int DEFAULT_MAX_BUFFERED_REQUESTS = 10000;
        /**
         * 4 * 1024 * 1024 = 4,194,304 bytes per batch; the writer also uses this value as its
         * mutator's write buffer size.
         */
        private static final long DEFAULT_MAX_BATCH_SIZE_IN_B = 4 * 1024 * 1024;
        /**
         * 1 * 1024 * 1024 = 1,048,576 bytes for a single record.
         */
        private static final long DEFAULT_MAX_RECORD_SIZE_IN_B = 1 * 1024 * 1024;
        private static final long DEFAULT_MAX_TIME_IN_BUFFER_MS = 5000;
        /**
         * With 0 retries as the default, requests get no retry unless a limit is set.
         */
        private static final int DEFAULT_MAX_RETRIES_PER_REQUEST = 0;

        private static final boolean DEFAULT_SNAPSHOTS_ENABLED = true;

        /**
         * 0 means the writer leaves Puts without a TTL, since it only sets one when the value is
         * above 0.
         */
        private static final long DEFAULT_WRITE_TTL = 0;

        private HBaseMutationConverter<InputT> mutationConverter;
        private Configuration hadoopConf;
        private String hTableName;
        /**
         * Boxed so that null can mean "not set" and build can substitute the default.
         */
        private Boolean snapshotsEnabled;
        private Long writeTtlMs;

        public Builder<InputT> setMutationConverter(
                HBaseMutationConverter<InputT> mutationConverter) {
            this.mutationConverter = mutationConverter;
            return this;
        }

        public Builder<InputT> setHadoopConf(Configuration hadoopConf) {
            this.hadoopConf = hadoopConf;
            return this;
        }

        public Builder<InputT> setHTableName(String hTableName) {
            this.hTableName = hTableName;
            return this;
        }

        public Builder<InputT> setSnapshotsEnabled(boolean snapshotsEnabled) {
            this.snapshotsEnabled = snapshotsEnabled;
            return this;
        }

        public Builder<InputT> setWriteTtlMs(Long writeTtlMs) {
            this.writeTtlMs = writeTtlMs;
            return this;
        }

        @Override
        public HBaseAsyncSink<InputT> build() {
            // Each unset value falls back to its default: for example, if no batch size was given,
            // getMaxBatchSize() returns null and 500 is used. The converter, table name and
            // configuration have no default and are passed exactly as set.
            return new HBaseAsyncSink<>(
                    mutationConverter,
                    hTableName,
                    hadoopConf,
                    Optional.ofNullable(snapshotsEnabled).orElse(DEFAULT_SNAPSHOTS_ENABLED),
                    Optional.ofNullable(writeTtlMs).orElse(DEFAULT_WRITE_TTL),
                    Optional.ofNullable(getMaxBatchSize()).orElse(DEFAULT_MAX_BATCH_SIZE),
                    Optional.ofNullable(getMaxInFlightRequests())
                            .orElse(DEFAULT_MAX_IN_FLIGHT_REQUESTS),
                    Optional.ofNullable(getMaxBufferedRequests())
                            .orElse(DEFAULT_MAX_BUFFERED_REQUESTS),
                    Optional.ofNullable(getMaxBatchSizeInBytes())
                            .orElse(DEFAULT_MAX_BATCH_SIZE_IN_B),
                    Optional.ofNullable(getMaxTimeInBufferMS())
                            .orElse(DEFAULT_MAX_TIME_IN_BUFFER_MS),
                    Optional.ofNullable(getMaxRecordSizeInBytes())
                            .orElse(DEFAULT_MAX_RECORD_SIZE_IN_B),
                    Optional.ofNullable(getMaxRetriesPerRequest())
                            .orElse(DEFAULT_MAX_RETRIES_PER_REQUEST));
        }
    }
}
