/*
 * Gathers the connector's static helpers. They resolve connection settings and the time zone from
 * table options with a fallback to the Flink configuration, and build ODPS and tunnel clients.
 * They also check a Flink schema against the ODPS table, build per-column converters and turn
 * partitions into metadata answers. Each metadata helper builds a fresh client through `initOdps`
 * and reaches the service through OdpsMetadataProvider. Checked failures are rethrown as
 * TableException naming the table.
 */
package com.alibaba.ververica.connectors.odps.util;

import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsOptions;
import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.schema.ODPSTableSchema;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.odps.schema.OdpsColumn;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsException;
import org.apache.flink.shaded.odps.com.aliyun.odps.Partition;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.shaded.odps.com.aliyun.odps.account.AliyunAccount;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.api.config.TableConfigOptions;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.RowType;

/** Helpers of the ODPS connector: clients, schemas, partitions and sizes. */
public class OdpsUtils {

    /**
     * The connection settings of the table options; an option the table leaves unset is taken
     * from the Flink configuration under the same key.
     */
    public static OdpsConf createOdpsConf(ReadableConfig tableOptions, ReadableConfig flinkConf) {
        // Each setting is resolved separately, so a table may override some keys and inherit the
        // rest.
        OdpsConf conf = new OdpsConf(
                get(OdpsOptions.ACCESS_ID, tableOptions, flinkConf),
                get(OdpsOptions.ACCESS_KEY, tableOptions, flinkConf),
                get(OdpsOptions.END_POINT, tableOptions, flinkConf),
                get(OdpsOptions.PROJECT_NAME, tableOptions, flinkConf),
                get(OdpsOptions.SCHEMA_NAME, tableOptions, flinkConf),
                get(OdpsOptions.TUNNEL_END_POINT, tableOptions, flinkConf),
                get(OdpsOptions.QUOTA_NAME, tableOptions, flinkConf));
        String tokenPath = get(OdpsOptions.AKLESS_TOKEN_PATH, tableOptions, flinkConf);
        // AK-less access is set up only when a token path resolves; the namespace may still be
        // null.
        if (tokenPath != null) {
            conf.setAkless(tokenPath, get(OdpsOptions.AKLESS_NAMESPACE, tableOptions, flinkConf));
        }
        return conf;
    }

    private static String get(ConfigOption<String> option, ReadableConfig tableOptions, ReadableConfig flinkConf) {
        // getOptional is empty only when the table leaves the key unset. The Flink configuration
        // then supplies its own value or the option's default.
        return tableOptions.getOptional(option).orElseGet(() -> flinkConf.get(option));
    }

    /** The table's 'table.local-time-zone', else the session's; "default" is the machine's zone. */
    public static ZoneId getZoneIdFromConfig(ReadableConfig tableOptions, ReadableConfig flinkConf) {
        String zone = tableOptions.getOptional(OdpsOptions.LOCAL_TIME_ZONE)
                .orElseGet(() -> flinkConf.get(TableConfigOptions.LOCAL_TIME_ZONE));
        // "default" is Flink's default for this option. Any other value goes to ZoneId.of, so
        // "UTC" or "+08:00" works and an unknown id throws DateTimeException.
        return TableConfigOptions.LOCAL_TIME_ZONE.defaultValue().equals(zone)
                ? ZoneId.systemDefault() : ZoneId.of(zone);
    }

    /** A client of the service, on the configured project and schema. */
    public static Odps initOdps(OdpsConf conf) {
        // A new client is built on every call; nothing is cached.
        Odps odps = new Odps(new AliyunAccount(conf.getAccessId(), conf.getAccessKey()));
        odps.setEndpoint(conf.getEndpoint());
        odps.setDefaultProject(conf.getProject());
        // A blank schema leaves the client on its default schema.
        if (StringUtils.isNotBlank(conf.getSchema())) {
            odps.setCurrentSchema(conf.getSchema());
        }
        return odps;
    }

    /** A tunnel client; the tunnel endpoint and quota are the configured ones, if any. */
    public static TableTunnel createTableTunnel(OdpsConf conf) {
        TableTunnel tunnel = new TableTunnel(initOdps(conf));
        // The tunnel endpoint and quota are overridden only when non-empty.
        if (StringUtils.isNotEmpty(conf.getTunnelEndpoint())) {
            tunnel.setEndpoint(conf.getTunnelEndpoint());
        }
        if (StringUtils.isNotEmpty(conf.getQuotaName())) {
            tunnel.getConfig().setQuotaName(conf.getQuotaName());
        }
        return tunnel;
    }

    public static ODPSTableSchema getOdpsTableSchema(OdpsConf conf, String table) {
        return new ODPSTableSchema(getTable(conf, table).getSchema());
    }

    /**
     * The ODPS columns of the Flink schema's fields, in its order; each must exist in the table (in
     * any case) with a matching type.
     */
    public static ODPSColumn[] validateAndGetProjectCols(ODPSTableSchema odpsSchema, TableSchema flinkSchema) {
        // The result follows the Flink schema's order, not the table's, so converter i and Flink
        // field i refer to the same column.
        String[] names = flinkSchema.getFieldNames();
        ODPSColumn[] columns = new ODPSColumn[names.length];
        for (int i = 0; i < names.length; i++) {
            ODPSColumn column = odpsSchema.getColumn(names[i]);
            if (column == null) {
                throw new ValidationException("Column '" + names[i] + "' is not in the ODPS table.");
            }
            LogicalType type = flinkSchema.getFieldDataTypes()[i].getLogicalType();
            // Type compatibility is decided by the column's SerializableOdpsTypeInfo.
            if (!column.getSerializableOdpsTypeInfo().checkLogicalTypeMatch(type)) {
                throw new ValidationException(String.format("Column '%s' is %s in ODPS, which can't be read as %s.",
                        names[i], column.getSerializableOdpsTypeInfo(), type));
            }
            columns[i] = column;
        }
        return columns;
    }

    public static OdpsDataConverter<?, ?, ?>[] createColumnConverters(
            ODPSColumn[] columns, RowType rowType, ZoneId zoneId) {
        // Column i is paired with row field i, so both must have the same length and order, such
        // as the output of `validateAndGetProjectCols`.
        OdpsDataConverter<?, ?, ?>[] converters = new OdpsDataConverter<?, ?, ?>[columns.length];
        for (int i = 0; i < columns.length; i++) {
            converters[i] = OdpsDataConverter.of(columns[i].getTypeInfo(), rowType.getTypeAt(i), zoneId);
        }
        return converters;
    }

    /** The partition columns ({@code partition} true) or the data columns. */
    public static ODPSColumn[] getColumnsWithPartitionedFilter(ODPSColumn[] columns, boolean partition) {
        // The filter keeps the columns' relative order.
        return Arrays.stream(columns).filter(c -> c.isPartition() == partition).toArray(ODPSColumn[]::new);
    }

    public static OdpsColumn[] toOdpsColumn(ODPSColumn[] columns) {
        return Arrays.stream(columns)
                .map(c -> new OdpsColumn(c.getName(), c.getTypeInfo(), c.isPartition()))
                .toArray(OdpsColumn[]::new);
    }

    public static Column getPhysicalColumn(ODPSColumn column) {
        // The partition flag is dropped; the physical column has only a name and a type.
        return new Column(column.getName(), column.getTypeInfo());
    }

    /**
     * The partitions ("k=v,k2=v2") matching the conditions (all with none); a single bare
     * max_pt()/max_two_pt() condition asks the service for the newest partitions only.
     */
    public static List<String> getMatchedPartitions(
            OdpsConf conf, String table, List<String> conditions, boolean enableCache, boolean withRetry) {
        try {
            // Only a lone condition is checked. A positive count from the parser means the service
            // is asked for that many partitions; zero or less falls through to the full listing.
            if (conditions != null && conditions.size() == 1) {
                long maxK = PartitionConditionParser.getMaxNumFromSpec(conditions.get(0));
                if (maxK > 0) {
                    return OdpsMetadataProvider.getMaxKPartition(conf, table, maxK);
                }
            }
            return OdpsMetadataProvider.getAllPartitions(conf, table, conditions, enableCache, withRetry);
        } catch (TableException e) {
            // A TableException is rethrown as is, so it is not wrapped twice; every other failure
            // is wrapped with the table name.
            throw e;
        } catch (Exception e) {
            throw new TableException("Can not list the partitions of ODPS table " + table + ".", e);
        }
    }

    public static long getTableSize(OdpsConf conf, String table) {
        return getTable(conf, table).getSize();
    }

    public static long getTableRecordCount(OdpsConf conf, String table) {
        return getTable(conf, table).getRecordNum();
    }

    public static long getPartitionsTotalSize(OdpsConf conf, String table, String[] partitions) {
        // Each named partition is fetched in turn and the sizes summed; an empty array gives 0.
        return getPartitions(conf, table, partitions).stream().mapToLong(Partition::getSize).sum();
    }

    public static long getPartitionsTotalRecordCount(OdpsConf conf, String table, String[] partitions) {
        return getPartitions(conf, table, partitions).stream().mapToLong(Partition::getRecordNum).sum();
    }

    /** "k1=v1,k2=v2", keys in the spec's order, values unquoted. */
    public static String partitionSpecToString(PartitionSpec spec) {
        // A spec with keys a and b gives "a=1,b=x".
        List<String> pieces = new ArrayList<>();
        for (String key : spec.keys()) {
            pieces.add(key + "=" + spec.get(key));
        }
        return String.join(",", pieces);
    }

    /** A ".done" partition only flags that the partition of the same name is complete. */
    public static boolean isDoneFlagPartition(Partition partition) {
        // Only the string's end is checked, so in effect the last key's value must end in ".done".
        // For example, "a=1,b=x.done" is a flag partition.
        return partitionSpecToString(partition.getPartitionSpec()).endsWith(".done");
    }

    private static Table getTable(OdpsConf conf, String table) {
        try {
            return OdpsMetadataProvider.getTable(initOdps(conf), conf.getProject(), table);
        } catch (OdpsException e) {
            throw new TableException("Can not get ODPS table " + conf.getProject() + "." + table + ".", e);
        }
    }

    private static List<Partition> getPartitions(OdpsConf conf, String table, String[] partitions) {
        // One client serves every partition, and the first failing lookup aborts the whole call.
        Odps odps = initOdps(conf);
        List<Partition> result = new ArrayList<>();
        try {
            for (String partition : partitions) {
                // Each string is parsed into a PartitionSpec, so it must use the "k=v,k2=v2" form.
                result.add(OdpsMetadataProvider.getPartition(
                        odps, conf.getProject(), table, new PartitionSpec(partition)));
            }
        } catch (OdpsException e) {
            throw new TableException("Can not get the partitions of ODPS table " + table + ".", e);
        }
        return result;
    }

    private OdpsUtils() {}
}
