/*
 * Builds the runtime sink at plan time. It loads the ODPS table schema, merges static partition
 * values from the SQL statement, the partition keys and sink.partition into fixed values and
 * dynamic columns, and picks a partition assigner. Upsert gets a sink function bound to one static
 * partition, while insert gets a write operator whose output goes to a discarding sink. The
 * planner's calls to applyStaticPartition and requiresPartitionGrouping must come before
 * getSinkRuntimeProvider, since both leave state it reads.
 */
package org.apache.flink.odps.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.sink.common.OdpsWriteOperatorFactory;
import org.apache.flink.odps.sink.common.OdpsWriteOptions;
import org.apache.flink.odps.sink.common.WriteOperationType;
import org.apache.flink.odps.sink.datastream.OdpsRecordSink;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.odps.util.RowDataToOdpsConverters;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSink;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.streaming.api.functions.sink.v2.DiscardingSink;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.ProviderContext;
import org.apache.flink.table.connector.sink.DataStreamSinkProvider;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.connector.sink.SinkFunctionProvider;
import org.apache.flink.table.connector.sink.abilities.SupportsPartitioning;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.InstantiationUtil;

/**
 * The SQL sink with {@code sink.operation}: insert writes through the write coordinator (one
 * session per partition per checkpoint, committed when every task reached the checkpoint, or the
 * end of the input); upsert writes an upsert stream by primary key through {@link OdpsRecordSink}
 * (no deletes). Partitions: {@code sink.partition} = a static spec, or the partition columns.
 */
public class OdpsDynamicTableSink implements DynamicTableSink, SupportsPartitioning {

    private final ReadableConfig config;
    private final OdpsConf odpsConf;
    private final OdpsTablePath tablePath;
    private final TableSchema schema;
    private final List<String> partitionKeys;
    private final WriteOperationType operationType;
    private final Integer sinkParallelism;
    /**
     * Values from the SQL PARTITION clause, kept in insertion order; since fixed starts from them
     * and later sources use putIfAbsent, they win over every other source of a fixed value.
     */
    private final Map<String, String> staticPartition = new LinkedHashMap<>();
    /**
     * The planner's answer to whether it can group rows by partition, recorded by
     * requiresPartitionGrouping; false until then.
     */
    private boolean supportsGrouping;

    public OdpsDynamicTableSink(
            ReadableConfig config,
            OdpsConf odpsConf,
            OdpsTablePath tablePath,
            TableSchema schema,
            List<String> partitionKeys,
            WriteOperationType operationType,
            Integer sinkParallelism) {
        this.config = config;
        this.odpsConf = odpsConf;
        this.tablePath = tablePath;
        this.schema = schema;
        this.partitionKeys = partitionKeys;
        this.operationType = operationType;
        this.sinkParallelism = sinkParallelism;
    }

    @Override
    public ChangelogMode getChangelogMode(ChangelogMode requestedMode) {
        // Upsert accepts inserts and update-afters only, so update-befores and deletes are not
        // accepted.
        return operationType == WriteOperationType.UPSERT
                ? ChangelogMode.newBuilder().addContainedKind(RowKind.INSERT).addContainedKind(RowKind.UPDATE_AFTER).build()
                : ChangelogMode.insertOnly();
    }

    @Override
    public SinkRuntimeProvider getSinkRuntimeProvider(Context context) {
        Configuration conf = Configuration.fromMap(config.toMap());
        RowType rowType = (RowType) schema.toPhysicalRowDataType().getLogicalType();
        TableIdentifier identifier = TableIdentifier.of(
                tablePath.getProjectName(), tablePath.getSchemaName(), tablePath.getTableName());
        // Contacts ODPS while planning to read the table's current schema, which feeds both the
        // record converter and the write factory.
        DataSchema dataSchema = OdpsUtils.getDataSchema(OdpsUtils.getOdps(odpsConf).tables()
                .get(identifier.getProject(), identifier.getSchema(), identifier.getTable()).getSchema());

        Map<String, String> fixed = new LinkedHashMap<>(staticPartition);
        String sinkPartition = conf.get(OdpsOptions.SINK_PARTITION);
        List<String> keys = new ArrayList<>();
        // Example: keys [ds, hh=10] with static {ds=20240101} leave keys [ds] and add hh=10 to
        // fixed; ds then drops out of the dynamic columns because it is fixed, so the write is
        // static.
        for (String key : partitionKeys) {
            // a "k=v" entry (the factory splits a comma spec) is a fixed partition value
            int eq = key.indexOf('=');
            if (eq < 0) {
                keys.add(key);
            } else {
                // putIfAbsent keeps a value already given by the SQL PARTITION clause.
                fixed.putIfAbsent(key.substring(0, eq).trim(), key.substring(eq + 1).trim());
            }
        }
        // With an '=' the option is parsed as a partition spec and fills only keys still unset;
        // otherwise its trimmed text is added as one partition column.
        if (sinkPartition != null && sinkPartition.contains("=")) {
            PartitionSpec spec = new PartitionSpec(sinkPartition);
            spec.keys().forEach(key -> fixed.putIfAbsent(key, spec.get(key)));
        } else if (sinkPartition != null) {
            keys.add(sinkPartition.trim());
        }
        List<String> dynamicColumns = new ArrayList<>();
        // Dynamic columns are the keys with no fixed value, in order, with only the first
        // occurrence of a key kept.
        for (String key : keys) {
            if (!fixed.containsKey(key) && !dynamicColumns.contains(key)) {
                dynamicColumns.add(key);
            }
        }
        boolean dynamic = !dynamicColumns.isEmpty();
        PartitionAssigner<RowData> assigner = PartitionAssigner.of(
                rowType, fixed, dynamicColumns, conf.get(OdpsOptions.PARTITION_DEFAULT_VALUE));
        // A configured assigner class replaces the one built from the columns and always makes the
        // write dynamic, whatever fixed values exist.
        if (conf.getOptional(OdpsOptions.PARTITION_ASSIGNER_CLASS).isPresent()) {
            try {
                assigner = InstantiationUtil.instantiate(conf.get(OdpsOptions.PARTITION_ASSIGNER_CLASS),
                        PartitionAssigner.class, Thread.currentThread().getContextClassLoader());
                dynamic = true;
            } catch (Exception e) {
                throw new FlinkOdpsException("Can not create the partition assigner", e);
            }
        }
        // A static write resolves its partition spec once here from the fixed values, with no row;
        // a dynamic one passes an empty spec and hands the assigner on.
        String partition = dynamic ? "" : assigner.getPartitionSpec(null, null);

        if (operationType == WriteOperationType.UPSERT) {
            // Upsert writes to exactly one partition fixed at plan time, so any dynamic setup is
            // refused before the sink is built.
            if (dynamic) {
                throw new FlinkOdpsException("Upsert writes one partition; give it in sink.partition.");
            }
            return SinkFunctionProvider.of(new OdpsRecordSink<>(conf, odpsConf, identifier, partition,
                    RowDataToOdpsConverters.createRecordConverter(rowType, dataSchema)), sinkParallelism);
        }
        OdpsWriteOperatorFactory factory = OdpsWriteOperatorFactory.builder()
                .conf(conf)
                .odpsConf(odpsConf)
                .table(identifier.getProject(), identifier.getSchema(), identifier.getTable())
                .partition(partition, dynamic, assigner)
                .dataSchema(dataSchema)
                .grouping(conf.get(OdpsOptions.SINK_GROUP_PARTITION) || !conf.get(OdpsOptions.SINK_COORDINATOR_ENABLE),
                        supportsGrouping)
                .writeOptions(new OdpsWriteOptions(conf))
                .writeOperationType(operationType)
                .rowType(rowType)
                .build();
        return new DataStreamSinkProvider() {
            @Override
            public DataStreamSink<?> consumeDataStream(ProviderContext providerContext, DataStream<RowData> dataStream) {
                // The operator's output is unused, so a discarding sink ends the stream; when a
                // parallelism is set, both get it.
                SingleOutputStreamOperator<Object> written = dataStream.transform(
                        "OdpsInsert[" + tablePath + "]", TypeInformation.of(Object.class), factory);
                DataStreamSink<Object> end = written.sinkTo(new DiscardingSink<>()).name("OdpsInsertEnd");
                if (sinkParallelism != null) {
                    written.setParallelism(sinkParallelism);
                    end.setParallelism(sinkParallelism);
                }
                return end;
            }
        };
    }

    @Override
    public void applyStaticPartition(Map<String, String> partition) {
        // Repeated calls merge, a later value for the same key replacing the earlier one.
        staticPartition.putAll(partition);
    }

    @Override
    public boolean requiresPartitionGrouping(boolean supportsGrouping) {
        this.supportsGrouping = supportsGrouping;
        // Grouping is requested only when the planner can provide it and sink.partition.grouped is
        // on.
        return supportsGrouping && config.get(OdpsOptions.SINK_GROUP_PARTITION);
    }

    @Override
    public DynamicTableSink copy() {
        OdpsDynamicTableSink copy = new OdpsDynamicTableSink(
                config, odpsConf, tablePath, schema, partitionKeys, operationType, sinkParallelism);
        // The constructor does not carry the static partition values or the grouping answer, so
        // they are copied by hand into the copy's own map and field.
        copy.staticPartition.putAll(staticPartition);
        copy.supportsGrouping = supportsGrouping;
        return copy;
    }

    @Override
    public String asSummaryString() {
        // For example "ODPS insert proj.orders".
        return "ODPS " + operationType.name().toLowerCase() + " " + tablePath;
    }
}
