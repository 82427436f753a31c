package org.apache.flink.odps.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.GlobalConfiguration;
import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.schema.OdpsColumn;
import org.apache.flink.odps.sink.table.TunnelBatchWriteSession;
import org.apache.flink.odps.table.OdpsOptions;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsException;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.Credentials;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.EnvironmentSettings;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.TableBatchWriteSession;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.io.CompressOption;

/** Helpers of the Storage-API and write paths. */
public class OdpsUtils {

    public static List<String> getColumnNames(OdpsColumn[] columns) {
        return Arrays.stream(columns).map(OdpsColumn::getName).collect(Collectors.toList());
    }

    /** A client of the service, on the configured project. */
    public static Odps getOdps(OdpsConf conf) {
        return com.alibaba.ververica.connectors.odps.util.OdpsUtils.initOdps(conf);
    }

    /** The Storage-API settings of the configured service, tunnel endpoint and quota. */
    public static EnvironmentSettings getEnvironmentSettings(OdpsConf conf) {
        EnvironmentSettings.Builder builder = EnvironmentSettings.newBuilder()
                .withCredentials(Credentials.newBuilder().withAccount(getOdps(conf).getAccount()).build())
                .withServiceEndpoint(conf.getEndpoint())
                .withDefaultProject(conf.getProject());
        if (conf.getTunnelEndpoint() != null && !conf.getTunnelEndpoint().isEmpty()) {
            builder.withTunnelEndpoint(conf.getTunnelEndpoint());
        }
        if (conf.getQuotaName() != null && !conf.getQuotaName().isEmpty()) {
            builder.withQuotaName(conf.getQuotaName());
        }
        return builder.build();
    }

    /**
     * The service settings of the Flink configuration (its config file), for the DataStream sinks
     * given no {@link OdpsConf}: {@code odps.end.point}, {@code odps.project.name},
     * {@code odps.access.id}/{@code .key}, {@code odps.tunnel.end.point}, {@code odps.tunnel.quota.name}.
     */
    public static OdpsConf getOdpsConf() {
        Configuration conf = GlobalConfiguration.loadConfiguration();
        if (!conf.getOptional(OdpsOptions.END_POINT).isPresent()) {
            throw new FlinkOdpsException("No ODPS settings given, and the Flink configuration has no "
                    + OdpsOptions.END_POINT.key() + ".");
        }
        return new OdpsConf(conf.get(OdpsOptions.ACCESS_ID), conf.get(OdpsOptions.ACCESS_KEY),
                conf.get(OdpsOptions.END_POINT), conf.get(OdpsOptions.PROJECT_NAME),
                conf.get(OdpsOptions.TUNNEL_END_POINT), conf.get(OdpsOptions.TUNNEL_QUOTA_NAME));
    }

    /** The tunnel compression named {@code algorithm} (raw, zlib, snappy, lz4_frame, zstd; any case). */
    public static CompressOption compressOptionOf(String algorithm) {
        return new CompressOption(
                CompressOption.CompressAlgorithm.valueOf("ODPS_" + algorithm.toUpperCase()), 1, 0);
    }

    /** Adds the partition ("k=v,k2=v2") to the table unless it has it. */
    public static void createPartitionIfNeeded(
            OdpsMetaDataProvider provider, TableIdentifier identifier, String partitionSpec) throws IOException {
        Table table = provider.getTable(identifier);
        PartitionSpec spec = new PartitionSpec(partitionSpec);
        try {
            if (!table.hasPartition(spec)) {
                table.createPartition(spec, true);
            }
        } catch (OdpsException e) {
            throw new IOException("Can not create partition " + partitionSpec + " of " + identifier, e);
        }
    }

    /** The write session of the id, or a new one if {@code sessionId} is null. */
    public static TableBatchWriteSession getOrCreateWriteSession(
            TableIdentifier identifier, String partition, String sessionId, EnvironmentSettings settings)
            throws IOException {
        return new TunnelBatchWriteSession(identifier, partition, sessionId, settings);
    }

    /** The data schema of a table: its data columns, then its partition columns (the partition keys). */
    public static DataSchema getDataSchema(TableSchema tableSchema) {
        List<Column> columns = new ArrayList<>(tableSchema.getColumns());
        columns.addAll(tableSchema.getPartitionColumns());
        return new DataSchema(columns,
                tableSchema.getPartitionColumns().stream().map(Column::getName).collect(Collectors.toList()));
    }

    /** The ODPS table schema of the data schema: its data columns, then its partition columns. */
    public static TableSchema getTableSchema(DataSchema dataSchema) {
        TableSchema schema = new TableSchema();
        for (Column column : dataSchema.getColumns()) {
            if (dataSchema.getPartitionKeys().contains(column.getName())) {
                schema.addPartitionColumn(column);
            } else {
                schema.addColumn(column);
            }
        }
        return schema;
    }

    private OdpsUtils() {}
}
