/*
 * Builds the table sink for the "odps" connector and chooses between two sink implementations. The
 * choice rests on whether the Flink ODPS sink-operation key was set explicitly. When it was, the
 * connector's own options are copied onto their Flink ODPS counterparts, the write type is checked
 * and a table path and partition keys are derived before the Flink ODPS sink is built. Otherwise
 * the connector's own sink is built from the schema, options, time zone and tags. The factory also
 * snapshots options without credentials and checks a later option set against that snapshot on
 * upgrade.
 */
package com.alibaba.ververica.connectors.odps;

import com.alibaba.ververica.connectors.common.table.TableUpgradeUtils;
import com.alibaba.ververica.connectors.common.util.ContextUtil;
import com.alibaba.ververica.connectors.common.util.FactoryOptionUtil;
import com.alibaba.ververica.connectors.common.util.StringUtils;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.sink.common.WriteOperationType;
import org.apache.flink.odps.table.OdpsDynamicTableSink;
import org.apache.flink.odps.table.OdpsTablePath;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.databind.JsonNode;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.catalog.ResolvedSchema;
import org.apache.flink.table.connector.OptionSnapshot;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.factories.CannotMigrateException;
import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.DynamicTableSinkFactory;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.factories.OptionUpgradableTableFactory;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.utils.TableSchemaUtils;
import org.apache.flink.util.jackson.JacksonMapperFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating ODPS dynamic table sinks.
 */
public class OdpsDynamicTableSinkFactory implements DynamicTableSinkFactory, OptionUpgradableTableFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(OdpsDynamicTableSinkFactory.class);
    public static final String IDENTIFIER = "odps";

    /**
     * Written into every snapshot under the property-version key; migrateOptions refuses any
     * snapshot whose stored version is not this exact value.
     */
    private static final int CURRENT_SNAPSHOT_VERSION = 1;
    /**
     * Shared mapper used only to parse the service-context JSON in generateTagsUsingVVPContext.
     */
    private static final ObjectMapper OBJECT_MAPPER = JacksonMapperFactory.createObjectMapper();

    @Override
    public DynamicTableSink createDynamicTableSink(DynamicTableFactory.Context context) {
        // Options are validated against the normalized context, so the helper and the schema come
        // from it rather than from the raw context.
        DynamicTableFactory.Context normalizedContext = ContextUtil.normalizeContext(this, context);
        FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, normalizedContext);
        ReadableConfig config = helper.getOptions();
        // Fails when a required option is missing or a key is in neither option set, so both sink
        // paths need their keys listed in optionalOptions.
        helper.validate();
        TableSchema tableSchema = normalizedContext.getCatalogTable().getSchema();
        // Physical columns only; this type goes to the connector's own sink.
        DataType rowType = tableSchema.toPhysicalRowDataType();

        // Checks the raw map, so a default value for the sink operation does not count; only an
        // explicitly written key selects the Flink ODPS sink.
        boolean containsSinkOperation = config.toMap().containsKey(org.apache.flink.odps.table.OdpsOptions.SINK_OPERATION.key());
        OdpsConf odpsConf = OdpsUtils.createOdpsConf(config, context.getConfiguration());
        Odps odps = OdpsUtils.initOdps(odpsConf);
        // The && short-circuits, so the remote table lookup runs only when the schema declares a
        // primary key; the result is only logged here.
        boolean deltaTable = tableSchema.getPrimaryKey().isPresent() && odps.tables().get(config.get(OdpsOptions.TABLE_NAME)).isTransactional();
        LOGGER.info("DeltaTable: {}", deltaTable);

        // Yields ["vvr", requestId] when the service context parses, otherwise an empty list; only
        // the connector's own sink receives it.
        List<String> tags = generateTagsUsingVVPContext(context.getConfiguration().get(OdpsOptions.VVP_SERVICE_CONTEXT));
        if (containsSinkOperation) {
            // Must run before the partition and table-path reads below, because it writes
            // SINK_PARTITION, TABLE_PATH and the namespace-schema flag into the same config.
            convertConfigToSupportDeltaTable(config);
            ResolvedSchema resolvedSchema = context.getCatalogTable().getResolvedSchema();
            // Throws for an unknown operation name, or for UPSERT on a table without a primary
            // key, before any sink is built.
            WriteOperationType type = checkWriteOptions(config, resolvedSchema);
            TableSchema schema = TableSchemaUtils.getPhysicalSchema(context.getCatalogTable().getSchema());
            List<String> partitionKeyList = context.getCatalogTable().getPartitionKeys();
            // A value with commas is taken as a list of partition column names, so "dt, hh" gives
            // ["dt", "hh"]. It then replaces the catalog partition keys and is removed from the
            // config. A value without a comma stays in the config, and the catalog keys are used.
            if (config.getOptional(org.apache.flink.odps.table.OdpsOptions.SINK_PARTITION).isPresent()) {
                String partition = config.get(org.apache.flink.odps.table.OdpsOptions.SINK_PARTITION);
                if (partition.contains(",")) {
                    partitionKeyList = Arrays.stream(partition.split(",")).map(String::trim).collect(Collectors.toList());
                    ((Configuration) config).removeConfig(org.apache.flink.odps.table.OdpsOptions.SINK_PARTITION);
                }
            }
            // Reads TABLE_PATH and the namespace flag that convertConfigToSupportDeltaTable just
            // set, with the physical schema and the parallelism option.
            return new OdpsDynamicTableSink(
                    config,
                    transferOdpsConf(odpsConf),
                    OdpsTablePath.fromTablePath(
                            odpsConf.getProject(),
                            config.get(org.apache.flink.odps.table.OdpsOptions.TABLE_PATH),
                            config.get(org.apache.flink.odps.table.OdpsOptions.ODPS_NAMESPACE_SCHEMA_ENABLE)),
                    schema,
                    partitionKeyList,
                    type,
                    config.get(org.apache.flink.odps.table.OdpsOptions.SINK_PARALLELISM));
        } else {
            return new com.alibaba.ververica.connectors.odps.sink.OdpsDynamicTableSink(
                    tableSchema,
                    rowType,
                    config,
                    context.getConfiguration(),
                    OdpsUtils.getZoneIdFromConfig(config, context.getConfiguration()),
                    tags);
        }
    }

    /**
     * Returns an empty list for null or empty input. Any parse failure, including a missing
     * "requestId" field, is logged and also yields an empty list, because both tags are added only
     * after requestId is read.
     */
    private List<String> generateTagsUsingVVPContext(String tags) {
        List<String> tagList = new ArrayList<>();
        if (tags == null || tags.isEmpty()) {
            return tagList;
        }
        try {
            JsonNode jsonNode = OBJECT_MAPPER.readTree(tags);
            String requestId = jsonNode.get("requestId").asText();
            tagList.add("vvr");
            tagList.add(requestId);
        } catch (Exception e) {
            LOGGER.error("Fail to parse tags: {}", tags);
        }
        return tagList;
    }

    // Copies the connector options onto their counterparts in the Flink ODPS options.
    private void convertConfigToSupportDeltaTable(ReadableConfig config) {
        // The cast writes into the helper's option set in place, so later reads of config in
        // createDynamicTableSink see the copied keys.
        Configuration configuration = (Configuration) config;
        // Copied without a presence check because PROJECT_NAME is a required option.
        configuration.set(org.apache.flink.odps.table.OdpsOptions.PROJECT_NAME, configuration.get(OdpsOptions.PROJECT_NAME));
        if (configuration.getOptional(OdpsOptions.ACCESS_ID).isPresent()) {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.ACCESS_ID, configuration.get(OdpsOptions.ACCESS_ID));
        }
        if (configuration.getOptional(OdpsOptions.ACCESS_KEY).isPresent()) {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.ACCESS_KEY, configuration.get(OdpsOptions.ACCESS_KEY));
        }
        if (configuration.getOptional(OdpsOptions.END_POINT).isPresent()) {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.END_POINT, configuration.get(OdpsOptions.END_POINT));
        }
        if (configuration.getOptional(OdpsOptions.TUNNEL_END_POINT).isPresent()) {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.TUNNEL_END_POINT, configuration.get(OdpsOptions.TUNNEL_END_POINT));
        }
        // QUOTA_NAME maps to the tunnel quota key, and PARTITION maps to SINK_PARTITION, which
        // createDynamicTableSink then reads.
        if (config.getOptional(OdpsOptions.QUOTA_NAME).isPresent()) {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.TUNNEL_QUOTA_NAME, configuration.get(OdpsOptions.QUOTA_NAME));
        }
        if (config.getOptional(OdpsOptions.PARTITION).isPresent()) {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.SINK_PARTITION, configuration.get(OdpsOptions.PARTITION));
        }
        String schemaName = configuration.get(OdpsOptions.SCHEMA_NAME);
        // A non-empty schema gives a three-part path, so project "p", schema "s", table "t"
        // becomes "p.s.t" with the namespace flag on. Without a schema the path is "p.t" and the
        // flag is off.
        if (StringUtils.isNotEmpty(schemaName)) {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.ODPS_NAMESPACE_SCHEMA_ENABLE, true);
            configuration.set(org.apache.flink.odps.table.OdpsOptions.TABLE_PATH, String.format("%s.%s.%s", configuration.get(OdpsOptions.PROJECT_NAME), configuration.get(OdpsOptions.SCHEMA_NAME), configuration.get(OdpsOptions.TABLE_NAME)));
        } else {
            configuration.set(org.apache.flink.odps.table.OdpsOptions.ODPS_NAMESPACE_SCHEMA_ENABLE, false);
            configuration.set(org.apache.flink.odps.table.OdpsOptions.TABLE_PATH, String.format("%s.%s", configuration.get(OdpsOptions.PROJECT_NAME), configuration.get(OdpsOptions.TABLE_NAME)));
        }
    }

    /**
     * Builds the Flink ODPS connection settings from the connector's OdpsConf, adding the two
     * token properties only when a token path is configured.
     */
    private org.apache.flink.odps.util.OdpsConf transferOdpsConf(OdpsConf conf) {
        org.apache.flink.odps.util.OdpsConf odpsConf = new org.apache.flink.odps.util.OdpsConf(
                conf.getAccessId(),
                conf.getAccessKey(),
                conf.getEndpoint(),
                conf.getProject(),
                conf.getTunnelEndpoint());
        if (conf.getTokenPathAsOptional().isPresent()) {
            // The namespace is read only inside this branch, so it is expected alongside a token
            // path.
            odpsConf.setProperty("odps.access.security.tokenPath", conf.getTokenPathAsOptional().get());
            odpsConf.setProperty("odps.access.security.namespace", conf.getNamespaceAsOptional().get());
        }
        return odpsConf;
    }

    /**
     * Maps the sink-operation string to a WriteOperationType and rethrows a name that does not
     * parse as FlinkOdpsException with the bad value in the message.
     */
    private WriteOperationType checkWriteOptions(ReadableConfig conf, ResolvedSchema schema) {
        String operation = conf.get(org.apache.flink.odps.table.OdpsOptions.SINK_OPERATION);
        WriteOperationType type;
        try {
            type = WriteOperationType.fromValue(operation);
        } catch (IllegalArgumentException e) {
            throw new FlinkOdpsException("Invalid sink operation type: " + operation);
        }
        // Only UPSERT needs a primary key; other operation types pass through without a schema
        // check.
        if (type.equals(WriteOperationType.UPSERT) && !schema.getPrimaryKey().isPresent()) {
            throw new FlinkOdpsException("Primary key does not exist in the table schema.");
        }
        return type;
    }

    /**
     * The identifier tables use to select this factory.
     */
    @Override
    public String factoryIdentifier() {
        return IDENTIFIER;
    }

    /**
     * Validation rejects a table missing any of these three keys, whichever sink path is later
     * taken.
     */
    @Override
    public Set<ConfigOption<?>> requiredOptions() {
        Set<ConfigOption<?>> requiredOptions = new HashSet<>();
        requiredOptions.add(OdpsOptions.END_POINT);
        requiredOptions.add(OdpsOptions.PROJECT_NAME);
        requiredOptions.add(OdpsOptions.TABLE_NAME);

        return requiredOptions;
    }

    /**
     * Lists the connector's own keys followed by the Flink ODPS keys, so that options for either
     * sink pass helper.validate().
     */
    @Override
    public Set<ConfigOption<?>> optionalOptions() {
        Set<ConfigOption<?>> optionals = new HashSet<>();
        optionals.add(OdpsOptions.ACCESS_ID);
        optionals.add(OdpsOptions.ACCESS_KEY);
        optionals.add(OdpsOptions.AKLESS_NAMESPACE);
        optionals.add(OdpsOptions.AKLESS_TOKEN_PATH);
        optionals.add(OdpsOptions.SCHEMA_NAME);
        optionals.add(OdpsOptions.PARTITION);
        optionals.add(OdpsOptions.TUNNEL_END_POINT);
        optionals.add(OdpsOptions.QUOTA_NAME);

        optionals.add(OdpsOptions.FLUSH_INTERVAL_MS_CONF);
        optionals.add(OdpsOptions.DYNAMIC_PART_LIMIT);
        optionals.add(OdpsOptions.USE_STREAMING_TUNNEL);
        optionals.add(OdpsOptions.FLUSH_RETRY_COUNT);
        optionals.add(OdpsOptions.FLUSH_RETRY_INTERVAL);

        optionals.add(OdpsOptions.BATCH_SIZE);
        optionals.add(OdpsOptions.ZORDER_COLUMNS);

        optionals.add(OdpsOptions.SLOT_NUM);
        optionals.add(OdpsOptions.COMPRESS_ALGORITHM);
        optionals.add(OdpsOptions.COMPRESS_LEVEL);
        optionals.add(OdpsOptions.COMPRESS_STRATEGY);
        optionals.add(OdpsOptions.NUM_FLUSH_THREADS);
        optionals.add(OdpsOptions.MAX_NUM_FLUSH_THREADS);

        optionals.add(OdpsOptions.RETRY_TIME);
        optionals.add(OdpsOptions.SLEEP_MILLIS);

        optionals.add(OdpsOptions.ENABLE_UPSERT);
        optionals.add(OdpsOptions.UPSERT_ASYNC_COMMIT);
        optionals.add(OdpsOptions.UPSERT_COMMIT_TIMEOUT_MS);
        optionals.add(OdpsOptions.LOCAL_TIME_ZONE);

        // Setting SINK_OPERATION explicitly switches createDynamicTableSink to the Flink ODPS sink
        // path.
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_OPERATION);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_PARALLELISM);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_META_CACHE_SIZE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_META_EXPIRE_TIME);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_COORDINATOR_ENABLE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_PARTITION);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.PARTITION_DEFAULT_VALUE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_DYNAMIC_PARTITION_LIMIT);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_GROUP_PARTITION);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.PARTITION_ASSIGNER_CLASS);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_FILE_CACHED_ENABLE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_FILE_TMP_DIRS);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_BUCKET_CHECK_INTERVAL);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_FILE_ROLLING_MAX_SIZE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_FILE_CACHE_MEMORY);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_FILE_MEMORY_SEGMENT_SIZE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_FILE_FLUSH_ALWAYS);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_FILE_WRITER_MAX_RETRIES);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.INSERT_COMMIT_THREAD_NUM);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.INSERT_ARROW_WRITER_ENABLE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.INSERT_ARROW_WRITE_BATCH_SIZE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.INSERT_ARROW_WRITER_FLUSH_INTERVAL);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.INSERT_WRITER_BUFFER_SIZE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.SINK_STANDALONE_ENABLE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_WRITER_FLUSH_MAX_RETRIES);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_WRITER_BUCKET_BUFFER_SIZE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_WRITER_MAX_BUFFER_SIZE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_WRITE_BUCKET_NUM);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_WRITE_SLOT_NUM);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_COMMIT_MAX_RETRIES);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_COMMIT_THREAD_NUM);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_MAJOR_COMPACT_MIN_COMMITS);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_COMMIT_TIMEOUT);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_PARTIAL_COLUMN_ENABLE);
        optionals.add(org.apache.flink.odps.table.OdpsOptions.UPSERT_PARTIAL_COLUMN_NAME);

        return optionals;
    }

    /**
     * Copies the catalog options, normalizes key case as this factory expects and stamps the
     * snapshot version. The access id, access key and both token options are left out of the
     * stored snapshot.
     */
    @Override
    public OptionSnapshot snapshotOptions(OptionUpgradableTableFactory.UpgradeContext upgradeContext) {
        Map<String, String> allOptions = new HashMap<>(upgradeContext.getCatalogTable().getOptions());
        Map<String, String> convertedOptions = FactoryOptionUtil.normalizeOptionCaseAsFactory(this, allOptions);
        convertedOptions.put(FactoryUtil.PROPERTY_VERSION.key(), String.valueOf(CURRENT_SNAPSHOT_VERSION));
        convertedOptions.remove(OdpsOptions.ACCESS_ID.key());
        convertedOptions.remove(OdpsOptions.ACCESS_KEY.key());
        convertedOptions.remove(OdpsOptions.AKLESS_NAMESPACE.key());
        convertedOptions.remove(OdpsOptions.AKLESS_TOKEN_PATH.key());
        return new OptionSnapshot(convertedOptions);
    }

    @Override
    public Map<String, String> migrateOptions(OptionUpgradableTableFactory.UpgradeContext upgradeContext, OptionSnapshot optionSnapshot) throws CannotMigrateException {
        // A snapshot without a version key yields null here, which fails the comparison and raises
        // CannotMigrateException.
        Map<String, String> mergedConfig = Configuration.fromMap(optionSnapshot.getOptions()).toMap();
        if (!String.valueOf(CURRENT_SNAPSHOT_VERSION).equals(mergedConfig.get(FactoryUtil.PROPERTY_VERSION.key()))) {
            throw new CannotMigrateException(String.format("Can not migrate connector because its snapshot version is %s and current version is %s.",
                    mergedConfig.get(FactoryUtil.PROPERTY_VERSION.key()), CURRENT_SNAPSHOT_VERSION));
        }
        // The version key is dropped so that it takes no part in the option comparison below.
        mergedConfig.remove(FactoryUtil.PROPERTY_VERSION.key());

        FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, upgradeContext);
        // The current options come from the upgrade context and are case-normalized the same way
        // as in snapshotOptions, so the keys of both maps line up.
        Map<String, String> allOptions = helper.getOptions().toMap();

        Map<String, String> convertedOptions = FactoryOptionUtil.normalizeOptionCaseAsFactory(this, allOptions);
        // Hands the snapshot options, the current options and the keys from
        // notAllowedChangedOptions to the shared migration check.
        return TableUpgradeUtils.checkAndMigrateOptions(notAllowedChangedOptions(), mergedConfig, convertedOptions);
    }

    /**
     * Keys that name the target project, schema, table or partition, or that choose the write
     * mode, drawn from both option sets.
     */
    public Set<String> notAllowedChangedOptions() {
        return Stream.of(
                        OdpsOptions.PROJECT_NAME,
                        OdpsOptions.SCHEMA_NAME,
                        OdpsOptions.TABLE_NAME,
                        OdpsOptions.PARTITION,
                        OdpsOptions.USE_STREAMING_TUNNEL,
                        OdpsOptions.ENABLE_UPSERT,
                        org.apache.flink.odps.table.OdpsOptions.SINK_OPERATION,
                        org.apache.flink.odps.table.OdpsOptions.UPSERT_PARTIAL_COLUMN_ENABLE)
                .map(ConfigOption::key)
                .collect(Collectors.toSet());
    }
}
