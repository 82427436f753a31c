/*
 * Plans the ODPS table sink from the connector options and builds a DataStream sink function for
 * it. Planning reads the target table's schema from ODPS to build the row-to-record converter and
 * copies the write options into a Configuration. It then chooses either the streaming tunnel sink,
 * with a per-row partition assigner, or the session-based record sink, which writes to one static
 * partition.
 */
package com.alibaba.ververica.connectors.odps.sink;

import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsOptions;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.MemorySize;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.sink.common.OdpsRecordConverter;
import org.apache.flink.odps.sink.datastream.DynamicStreamingTunnelSink;
import org.apache.flink.odps.sink.datastream.OdpsRecordSink;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.util.RowDataToOdpsConverters;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.connector.sink.SinkFunctionProvider;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.types.RowKind;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default {@code 'connector'='odps'} sink (no {@code sink.operation}), over the DataStream
 * sinks: the rows of one partition ({@code partition}, a static spec) are written per checkpoint
 * into an upload session ({@code enableUpsert}: an upsert session, by primary key, no deletes);
 * with {@code useStreamTunnel}, through the streaming tunnel, at least once, and {@code partition}
 * may name the partition columns (dynamic partitions, created as rows arrive).
 */
public class OdpsDynamicTableSink implements DynamicTableSink {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsDynamicTableSink.class);

    private final TableSchema tableSchema;
    private final DataType rowType;
    private final ReadableConfig config;
    private final ReadableConfig flinkConf;
    private final ZoneId zoneId;
    private final List<String> tags;

    public OdpsDynamicTableSink(
            TableSchema tableSchema,
            DataType rowType,
            ReadableConfig config,
            ReadableConfig flinkConf,
            ZoneId zoneId,
            List<String> tags) {
        this.tableSchema = tableSchema;
        this.rowType = rowType;
        this.config = config;
        this.flinkConf = flinkConf;
        this.zoneId = zoneId;
        this.tags = tags;
    }

    @Override
    public ChangelogMode getChangelogMode(ChangelogMode requestedMode) {
        // With upsert on, only INSERT and UPDATE_AFTER rows are accepted; UPDATE_BEFORE and DELETE
        // are not in either mode.
        return config.get(OdpsOptions.ENABLE_UPSERT)
                ? ChangelogMode.newBuilder().addContainedKind(RowKind.INSERT).addContainedKind(RowKind.UPDATE_AFTER).build()
                : ChangelogMode.insertOnly();
    }

    @Override
    public SinkRuntimeProvider getSinkRuntimeProvider(Context context) {
        OdpsConf conf = OdpsUtils.createOdpsConf(config, flinkConf);
        // The connector's settings are copied into the DataStream library's own OdpsConf, which is
        // the form the sink functions take.
        org.apache.flink.odps.util.OdpsConf odpsConf = new org.apache.flink.odps.util.OdpsConf(conf.getAccessId(),
                conf.getAccessKey(), conf.getEndpoint(), conf.getProject(), conf.getTunnelEndpoint(), conf.getQuotaName());
        TableIdentifier identifier = TableIdentifier.of(conf.getProject(), conf.getSchema(), config.get(OdpsOptions.TABLE_NAME));
        // The table schema is fetched from ODPS here, at planning time, so the converter maps the
        // Flink row type onto the table's actual data columns.
        OdpsRecordConverter<RowData> converter = RowDataToOdpsConverters.createRecordConverter(
                (RowType) rowType.getLogicalType(),
                org.apache.flink.odps.util.OdpsUtils.getDataSchema(OdpsUtils.initOdps(conf).tables()
                        .get(identifier.getProject(), identifier.getSchema(), identifier.getTable()).getSchema()),
                zoneId);

        Configuration sinkConf = new Configuration();
        sinkConf.set(org.apache.flink.odps.table.OdpsOptions.SINK_OPERATION,
                config.get(OdpsOptions.ENABLE_UPSERT) ? "upsert" : "insert");
        sinkConf.set(org.apache.flink.odps.table.OdpsOptions.SINK_COMPRESS_ALGO,
                config.get(OdpsOptions.COMPRESS_ALGORITHM).name());
        // BATCH_SIZE is taken as a byte count for the insert writer's buffer.
        sinkConf.set(org.apache.flink.odps.table.OdpsOptions.INSERT_WRITER_BUFFER_SIZE,
                new MemorySize(config.get(OdpsOptions.BATCH_SIZE)));
        sinkConf.set(org.apache.flink.odps.table.OdpsOptions.UPSERT_COMMIT_TIMEOUT,
                config.get(OdpsOptions.UPSERT_COMMIT_TIMEOUT_MS));
        // A quota is set only when one is configured; otherwise the library option keeps its own
        // default.
        if (conf.getQuotaName() != null) {
            sinkConf.set(org.apache.flink.odps.table.OdpsOptions.TUNNEL_QUOTA_NAME, conf.getQuotaName());
        }
        LOG.info("ODPS sink of {} (tags {})", identifier, tags);

        // An absent option becomes "", meaning no partition. A value containing "=" is a static
        // spec; a value without one is a list of partition column names.
        String partition = config.getOptional(OdpsOptions.PARTITION).orElse("");
        if (config.get(OdpsOptions.USE_STREAMING_TUNNEL)) {
            // For an empty or static partition every row gets the same string. Otherwise the names
            // are split on commas and the spaces around them, so "dt , hh" gives [dt, hh]. Each
            // row's values in those columns then choose its partition, and the library's default
            // partition value is passed as the default value.
            PartitionAssigner<RowData> assigner = partition.isEmpty() || partition.contains("=")
                    ? (row, defaultValue) -> partition
                    : PartitionAssigner.of((RowType) rowType.getLogicalType(), Collections.emptyMap(),
                            Arrays.asList(partition.split("\\s*,\\s*")),
                            org.apache.flink.odps.table.OdpsOptions.PARTITION_DEFAULT_VALUE.defaultValue());
            return SinkFunctionProvider.of(
                    new DynamicStreamingTunnelSink<>(sinkConf, odpsConf, identifier, assigner, converter, null));
        }
        // The session-based sink writes to one fixed partition, so column names are rejected here
        // unless the streaming tunnel is used.
        if (!partition.isEmpty() && !partition.contains("=")) {
            throw new FlinkOdpsException("Partition columns (" + partition + ") are written only with '"
                    + OdpsOptions.USE_STREAMING_TUNNEL.key() + "'='true'; give a partition such as ds=20240101.");
        }
        return SinkFunctionProvider.of(new OdpsRecordSink<>(sinkConf, odpsConf, identifier, partition, converter));
    }

    @Override
    public DynamicTableSink copy() {
        // The copy shares the same schema, options and tags objects.
        return new OdpsDynamicTableSink(tableSchema, rowType, config, flinkConf, zoneId, tags);
    }

    @Override
    public String asSummaryString() {
        return "ODPS";
    }
}
