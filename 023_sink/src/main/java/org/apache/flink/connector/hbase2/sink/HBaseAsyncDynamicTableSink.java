/*
 * Exposes an HBase table to the Flink table planner as a sink and turns its settings into a
 * runtime HBaseAsyncSink. The Builder collects HBase settings and, through its base class, the
 * optional buffering and retry limits, which the constructor passes on to the superclass
 * unchanged. After construction only metadataKeys changes, through applyWritableMetadata, and it
 * is read when getSinkRuntimeProvider builds the row converter, so the planner has to apply
 * metadata before asking for the provider. The accepted changelog is the requested one with
 * UPDATE_BEFORE removed.
 */
package org.apache.flink.connector.hbase2.sink;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.flink.connector.base.table.sink.RetryableAsyncDynamicTableSink;
import org.apache.flink.connector.base.table.sink.RetryableAsyncDynamicTableSinkBuilder;
import org.apache.flink.connector.hbase.options.HBaseWriteOptions;
import org.apache.flink.connector.hbase.sink.RowDataToMutationConverter;
import org.apache.flink.connector.hbase.sink.WritableMetadata;
import org.apache.flink.connector.hbase.util.HBaseTableSchema;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.connector.sink.SinkV2Provider;
import org.apache.flink.table.connector.sink.abilities.SupportsWritingMetadata;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.types.RowKind;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.Mutation;

/** HBase table sink implementation. */
public class HBaseAsyncDynamicTableSink extends RetryableAsyncDynamicTableSink<Mutation>
        implements SupportsWritingMetadata {

    private final String tableName;
    private final HBaseTableSchema hbaseTableSchema;
    private final Configuration hbaseConf;
    private final HBaseWriteOptions writeOptions;
    private final String nullStringLiteral;
    private final DataType physicalDataType;
    private List<String> metadataKeys;
    private final boolean filterDelete;
    /**
     * Package-private, so the Builder is the way in; the seven limits may be null and go to the
     * superclass as given.
     */
    HBaseAsyncDynamicTableSink(
            String tableName,
            HBaseTableSchema hbaseTableSchema,
            DataType physicalDataType,
            Configuration hbaseConf,
            HBaseWriteOptions writeOptions,
            String nullStringLiteral,
            boolean filterDelete,
            @Nullable Integer maxBatchSize,
            @Nullable Integer maxInFlightRequests,
            @Nullable Integer maxBufferedRequests,
            @Nullable Long maxBufferSizeInBytes,
            @Nullable Long maxRecordSizeInBytes,
            @Nullable Long maxTimeInBufferMS,
            @Nullable Integer maxRetriesPerRequest) {
        super(
                maxBatchSize,
                maxInFlightRequests,
                maxBufferedRequests,
                maxBufferSizeInBytes,
                maxRecordSizeInBytes,
                maxTimeInBufferMS,
                maxRetriesPerRequest);
        this.tableName = tableName;
        this.hbaseTableSchema = hbaseTableSchema;
        this.physicalDataType = physicalDataType;
        // Starts as an empty list, so a sink whose metadata is never applied still gives the
        // converter a non-null list of keys.
        this.metadataKeys = Collections.emptyList();
        this.hbaseConf = hbaseConf;
        this.writeOptions = writeOptions;
        this.nullStringLiteral = nullStringLiteral;
        this.filterDelete = filterDelete;
    }

    @Override
    public SinkRuntimeProvider getSinkRuntimeProvider(Context context) {
        // Built fresh on each call, so it captures whatever metadataKeys holds at this point;
        // metadata applied after this call does not reach an already built provider.
        RowDataToMutationConverter mutationConverter =
                new RowDataToMutationConverter(
                        hbaseTableSchema,
                        physicalDataType,
                        metadataKeys,
                        nullStringLiteral,
                        writeOptions.isIgnoreNullValue(),
                        filterDelete);
        HBaseAsyncSink.Builder<RowData> sinkBuilder = HBaseAsyncSink.builder();
        // The base-class async options go onto the builder first, and the HBase-specific settings
        // are chained on after them.
        addAsyncOptionsToSinkBuilder(sinkBuilder);
        HBaseAsyncSink<RowData> asyncSink =
                sinkBuilder
                        .setHTableName(tableName)
                        .setHadoopConf(hbaseConf)
                        .setMutationConverter(mutationConverter)
                        .setSnapshotsEnabled(writeOptions.isBufferSnapshotEnabled())
                        .setWriteTtlMs(writeOptions.getWriteTtlMs())
                        .build();
        return SinkV2Provider.of(asyncSink);
    }

    @Override
    public ChangelogMode getChangelogMode(ChangelogMode requestedMode) {
        // The superclass check runs before filtering, so it sees the mode exactly as requested,
        // UPDATE_BEFORE included.
        validateMaxRetries(requestedMode);
        ChangelogMode.Builder builder = ChangelogMode.newBuilder();
        // For example, a requested mode of INSERT, UPDATE_BEFORE, UPDATE_AFTER and DELETE comes
        // back as INSERT, UPDATE_AFTER and DELETE; a mode holding only INSERT is returned
        // unchanged.
        for (RowKind kind : requestedMode.getContainedKinds()) {
            // UPDATE_BEFORE will be filtered out
            if (kind != RowKind.UPDATE_BEFORE) {
                builder.addContainedKind(kind);
            }
        }
        return builder.build();
    }

    @Override
    public Map<String, DataType> listWritableMetadata() {
        // The keys the planner picks from this map come back through applyWritableMetadata.
        return WritableMetadata.list();
    }

    @Override
    public void applyWritableMetadata(List<String> metadataKeys, DataType consumedDataType) {
        // Replaces any earlier list; the consumed data type is not stored.
        this.metadataKeys = metadataKeys;
    }

    @Override
    public DynamicTableSink copy() {
        // The limits passed here are the superclass's stored values, which may still be null, so
        // the copy behaves like a sink built from the same Builder settings.
        HBaseAsyncDynamicTableSink copy = new HBaseAsyncDynamicTableSink(
                tableName,
                hbaseTableSchema,
                physicalDataType,
                hbaseConf,
                writeOptions,
                nullStringLiteral,
                filterDelete,
                maxBatchSize,
                maxInFlightRequests,
                maxBufferedRequests,
                maxBufferSizeInBytes,
                maxRecordSizeInBytes,
                maxTimeInBufferMS,
                maxRetriesPerRequest);
        // Assigned after construction because the constructor always resets metadataKeys to an
        // empty list; the copy holds the same list reference, not a new list.
        copy.metadataKeys = metadataKeys;
        return copy;
    }

    @Override
    public String asSummaryString() {
        return "Async HBase";
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The superclass comparison runs before the cast and field checks, so two sinks with
        // different async limits are never equal.
        if (!super.equals(o)) {
            return false;
        }
        HBaseAsyncDynamicTableSink that = (HBaseAsyncDynamicTableSink) o;
        return filterDelete == that.filterDelete
                && Objects.equals(tableName, that.tableName)
                && Objects.equals(hbaseTableSchema, that.hbaseTableSchema)
                && Objects.equals(hbaseConf, that.hbaseConf)
                && Objects.equals(writeOptions, that.writeOptions)
                && Objects.equals(nullStringLiteral, that.nullStringLiteral);
    }

    @Override
    public int hashCode() {
        // Takes the superclass hash first and then the same fields that equals compares, so equal
        // sinks get equal hash codes.
        return Objects.hash(
                super.hashCode(),
                tableName,
                hbaseTableSchema,
                hbaseConf,
                writeOptions,
                nullStringLiteral,
                filterDelete);
    }

    /** Builder for {@link HBaseAsyncDynamicTableSink}. */
    public static class Builder
            extends RetryableAsyncDynamicTableSinkBuilder<Mutation, Builder> {
        /**
         * None of these fields is checked: any setter that is never called leaves its field null,
         * and filterDelete stays false.
         */
        private String tableName;
        private HBaseTableSchema hbaseTableSchema;
        private DataType physicalDataType;
        private Configuration hbaseConf;
        private HBaseWriteOptions writeOptions;
        private String nullStringLiteral;
        private boolean filterDelete;

        public Builder setTableName(String tableName) {
            this.tableName = tableName;
            return this;
        }

        public Builder setHbaseTableSchema(HBaseTableSchema hbaseTableSchema) {
            this.hbaseTableSchema = hbaseTableSchema;
            return this;
        }

        public Builder setPhysicalDataType(DataType physicalDataType) {
            this.physicalDataType = physicalDataType;
            return this;
        }

        public Builder setHbaseConf(Configuration hbaseConf) {
            this.hbaseConf = hbaseConf;
            return this;
        }

        public Builder setWriteOptions(HBaseWriteOptions writeOptions) {
            this.writeOptions = writeOptions;
            return this;
        }

        public Builder setNullStringLiteral(String nullStringLiteral) {
            this.nullStringLiteral = nullStringLiteral;
            return this;
        }

        public Builder setFilterDelete(boolean filterDelete) {
            this.filterDelete = filterDelete;
            return this;
        }

        @Override
        public HBaseAsyncDynamicTableSink build() {
            // The getters come from the base builder and return null for limits that were never
            // set, which the constructor accepts.
            return new HBaseAsyncDynamicTableSink(
                    tableName,
                    hbaseTableSchema,
                    physicalDataType,
                    hbaseConf,
                    writeOptions,
                    nullStringLiteral,
                    filterDelete,
                    getMaxBatchSize(),
                    getMaxInFlightRequests(),
                    getMaxBufferedRequests(),
                    getMaxBufferSizeInBytes(),
                    getMaxRecordSizeInBytes(),
                    getMaxTimeInBufferMS(),
                    getMaxRetriesPerRequest());
        }
    }
}
