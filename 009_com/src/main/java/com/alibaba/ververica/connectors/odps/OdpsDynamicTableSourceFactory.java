/*
 * Builds the ODPS table source from a table's options and supports carrying those options across
 * job upgrades. On creation, option keys are case-normalized and validated against the required
 * and optional sets. Option values are then read, and the partition options are checked against
 * each other. Cache, compression and connection settings are bundled and passed to
 * OdpsDynamicTableSource. For upgrades, snapshotOptions stores a version-stamped copy of the
 * options with the credential options removed. migrateOptions later checks that version and hands
 * the stored and current options, together with the keys that must not change, to
 * TableUpgradeUtils.
 */
package com.alibaba.ververica.connectors.odps;

import com.alibaba.ververica.connectors.common.dim.DimOptions;
import com.alibaba.ververica.connectors.common.dim.cache.CacheConfig;
import com.alibaba.ververica.connectors.common.dim.cache.CacheStrategy;
import com.alibaba.ververica.connectors.common.table.TableUpgradeUtils;
import com.alibaba.ververica.connectors.common.util.ContextUtil;
import com.alibaba.ververica.connectors.common.util.FactoryOptionUtil;
import com.alibaba.ververica.connectors.odps.source.OdpsDynamicTableSource;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.MemorySize;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.odps.source.OdpsSplitStrategy;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.CompressionCodec;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.OptionSnapshot;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.factories.CannotMigrateException;
import org.apache.flink.table.factories.CannotSnapshotException;
import org.apache.flink.table.factories.DynamicTableSourceFactory;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.factories.OptionUpgradableTableFactory;
import org.apache.flink.table.utils.TableSchemaUtils;

import static com.alibaba.ververica.connectors.common.dim.DimOptions.BINARY_CACHE_OPTION;
import static com.alibaba.ververica.connectors.common.dim.DimOptions.CACHE_TTL;
import static com.alibaba.ververica.connectors.common.dim.DimOptions.CACHE_TYPE;
import static com.alibaba.ververica.connectors.common.dim.DimOptions.MAX_CACHE_SIZE;
import static com.alibaba.ververica.connectors.common.dim.DimOptions.MAX_ROW_COUNT;
import static com.alibaba.ververica.connectors.common.table.VervericaTableOptions.BLINK_ENVIRONMENT_TYPE_KEY;
import static com.alibaba.ververica.connectors.common.table.VervericaTableOptions.OPTIONAL_EXIT_AFTER_FINISH;
import static com.alibaba.ververica.connectors.common.table.VervericaTableOptions.USE_NEW_API;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.ACCESS_ID;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.ACCESS_KEY;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.AKLESS_NAMESPACE;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.AKLESS_TOKEN_PATH;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.COMPRESS_ALGORITHM;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.COMPRESS_CODEC;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.COMPRESS_LEVEL;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.COMPRESS_STRATEGY;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.DYNAMIC_LOAD_BALANCE;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.END_POINT;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.FETCH_COUNT;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.LOCAL_TIME_ZONE;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.MAX_COUNT_PER_READER;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.MAX_PARTITION_COUNT;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.MAX_RELOAD_RETRIES;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.MODIFIED_TABLE_OPERATION;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.OPTIONAL_CACHE_RELOAD_TIME_BLACKLIST;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.PARTITION;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.PROJECT_NAME;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.QUOTA_NAME;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.RETRY_TIME;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.SCHEMA_NAME;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.SLEEP_MILLIS;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.SPLIT_SIZE;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.SPLIT_STRATEGY;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.START_PARTITION;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.SUBSCRIBE_INTERVAL_IN_SEC;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.TABLE_NAME;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.TUNNEL_END_POINT;
import static com.alibaba.ververica.connectors.odps.OdpsOptions.USE_ARROW;

/** ODPS table source factory. */
public class OdpsDynamicTableSourceFactory implements DynamicTableSourceFactory, OptionUpgradableTableFactory {

    /**
     * Value returned by factoryIdentifier, which Flink matches against the table's connector
     * option to pick this factory.
     */
    public static final String IDENTIFIER = "odps";

    /**
     * Written into every snapshot under the property-version key; migrateOptions refuses any
     * snapshot whose stored version text differs from this number.
     */
    private static final int CURRENT_SNAPSHOT_VERSION = 1;

    /**
     * Reads every option once, rejects conflicting partition settings, and hands the values to a
     * new OdpsDynamicTableSource without keeping any state in the factory.
     */
    @Override
    public DynamicTableSource createDynamicTableSource(Context context) {
        // normalize option cases
        Context normalizedContext = ContextUtil.normalizeContext(this, context);
        // The helper is built on the normalized context so that option keys given in other letter
        // cases still match the declared options.
        FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, normalizedContext);
        // Declared defaults apply to any option the table does not set.
        ReadableConfig config = helper.getOptions();
        // Fails if END_POINT, PROJECT_NAME or TABLE_NAME is missing, or if any key is neither
        // required nor optional.
        helper.validate();
        // lets use flink's configuration as ODPS conf.
        OdpsConf odpsConf = OdpsUtils.createOdpsConf(config, context.getConfiguration());
        // Only physical columns are kept, so computed and metadata columns are not passed to the
        // source.
        TableSchema tableSchema = TableSchemaUtils.getPhysicalSchema(normalizedContext.getCatalogTable().getSchema());
        String mode = config.get(BLINK_ENVIRONMENT_TYPE_KEY);
        // Name of the table in the Flink catalog, kept apart from the ODPS table name read just
        // below.
        String tableName = normalizedContext.getObjectIdentifier().getObjectName();

        // The ODPS table that is actually read, taken from the required table option.
        String odpsTable = config.get(OdpsOptions.TABLE_NAME);
        long maxRowCount;
        // The cast assumes the helper's options are a Configuration, because ReadableConfig has no
        // contains. An explicit MAX_ROW_COUNT wins; otherwise MAX_CACHE_SIZE, or its default, is
        // used, so setting only the cache size to 50000 gives maxRowCount 50000.
        if (((Configuration) config).contains(DimOptions.MAX_ROW_COUNT)) {
            maxRowCount = config.get(DimOptions.MAX_ROW_COUNT);
        } else {
            maxRowCount = config.get(DimOptions.MAX_CACHE_SIZE);
        }
        long cacheTTL = config.get(DimOptions.CACHE_TTL);
        boolean exitAfterFinish = config.get(OPTIONAL_EXIT_AFTER_FINISH);
        int retryTimes = config.get(OdpsOptions.RETRY_TIME);
        int sleepMillis = config.get(OdpsOptions.SLEEP_MILLIS);
        int maxPartitionCount = config.get(OdpsOptions.MAX_PARTITION_COUNT);
        // The interval option is in seconds but the source takes milliseconds, so 30 becomes
        // 30000.
        int discoveryIntervalInMs = config.get(OdpsOptions.SUBSCRIBE_INTERVAL_IN_SEC) * 1000;
        boolean binaryCacheEnabled = config.get(DimOptions.BINARY_CACHE_OPTION);

        // streaming reading options.
        boolean useNewApi = config.get(USE_NEW_API);
        // The values from here down are read whether or not useNewApi is set; each is passed to
        // the source unchanged.
        int fetchCnt = config.get(FETCH_COUNT);
        int maxLoadRetries = config.get(MAX_RELOAD_RETRIES);
        long maxCountPerReader = config.get(MAX_COUNT_PER_READER);
        String specificPartition = config.get(PARTITION);
        String startPartition = config.get(START_PARTITION);
        boolean useArrow = config.get(USE_ARROW);
        CompressionCodec compressionCodec = config.get(COMPRESS_CODEC);
        boolean dynamicLoadBalance = config.get(DYNAMIC_LOAD_BALANCE);
        OdpsSplitStrategy splitStrategy = config.get(SPLIT_STRATEGY);
        MemorySize splitSize = config.get(SPLIT_SIZE);

        // check bounded/unbounded source
        if (StringUtils.isNotEmpty(specificPartition) && StringUtils.isNotEmpty(startPartition)) {
            // A fixed partition gives a bounded read and a start partition gives a continuous one,
            // so both cannot be set. isNotEmpty treats null and "" as unset, and leaving both
            // unset passes this check.
            throw new IllegalArgumentException(
                    "'partition' and 'startPartition' can not be specified for ODPS source at the same time.");
        }
        // A start partition is only accepted when USE_NEW_API is true; a fixed partition or no
        // partition works with either setting.
        if (StringUtils.isNotEmpty(startPartition) && !useNewApi) {
            throw new IllegalArgumentException(
                    "continuous odps source can only work with new api (i.e., 'useNewApi' = 'true').");
        }

        // The blacklist string is parsed into pairs of longs and passed into the cache
        // configuration.
        List<Tuple2<Long, Long>> timeRangeBlacklist = DimOptions.parseTimeRangeBlacklist(
                config.get(OPTIONAL_CACHE_RELOAD_TIME_BLACKLIST));
        // Builds an all-rows cache strategy from the binary-cache flag and the TTL.
        CacheConfig cacheConfig = new CacheConfig(CacheStrategy.all(binaryCacheEnabled, cacheTTL),
                timeRangeBlacklist, -1);
        // Algorithm, level and strategy are read separately and grouped into one object for the
        // source.
        OdpsCompressOption compressOption = new OdpsCompressOption(
                config.get(COMPRESS_ALGORITHM),
                config.get(COMPRESS_LEVEL),
                config.get(COMPRESS_STRATEGY));

        // Read here and also listed in notAllowedChangedOptions, so it cannot differ between a
        // snapshot and the upgraded table.
        OdpsModifiedTableOption modifiedTableOption = config.get(MODIFIED_TABLE_OPERATION);

        // Arguments are positional, so their order must match the OdpsDynamicTableSource
        // constructor. The time zone is resolved from both the table options and the context
        // configuration.
        return new OdpsDynamicTableSource(
                mode,
                useNewApi,
                exitAfterFinish,
                tableName,
                odpsConf,
                odpsTable,
                tableSchema,
                specificPartition,
                startPartition,
                cacheConfig,
                compressOption,
                maxRowCount,
                maxCountPerReader,
                fetchCnt,
                maxPartitionCount,
                discoveryIntervalInMs,
                sleepMillis,
                retryTimes,
                maxLoadRetries,
                modifiedTableOption,
                normalizedContext.getConfiguration(),
                OdpsUtils.getZoneIdFromConfig(config, context.getConfiguration()),
                useArrow,
                compressionCodec,
                dynamicLoadBalance,
                splitStrategy,
                splitSize
        );
    }

    /**
     * Must stay equal to IDENTIFIER, since tables refer to this factory by that value.
     */
    @Override
    public String factoryIdentifier() {
        return IDENTIFIER;
    }

    /**
     * validate() rejects a table that leaves any of these three options out.
     */
    @Override
    public Set<ConfigOption<?>> requiredOptions() {
        Set<ConfigOption<?>> requiredOptions = new HashSet<>();
        requiredOptions.add(END_POINT);
        requiredOptions.add(PROJECT_NAME);
        requiredOptions.add(TABLE_NAME);
        return requiredOptions;
    }

    /**
     * Options absent from both this set and the required set make validate() fail, so a new option
     * must be added here before tables can use it.
     */
    @Override
    public Set<ConfigOption<?>> optionalOptions() {
        Set<ConfigOption<?>> optionals = new HashSet<>();
        optionals.add(ACCESS_ID);
        optionals.add(ACCESS_KEY);
        optionals.add(AKLESS_NAMESPACE);
        optionals.add(AKLESS_TOKEN_PATH);
        optionals.add(SCHEMA_NAME);
        optionals.add(TUNNEL_END_POINT);
        optionals.add(QUOTA_NAME);
        optionals.add(OPTIONAL_CACHE_RELOAD_TIME_BLACKLIST);
        optionals.add(MAX_CACHE_SIZE);
        optionals.add(MAX_ROW_COUNT);
        optionals.add(CACHE_TYPE);
        optionals.add(CACHE_TTL);
        optionals.add(RETRY_TIME);
        optionals.add(SLEEP_MILLIS);
        optionals.add(MAX_RELOAD_RETRIES);
        optionals.add(OPTIONAL_EXIT_AFTER_FINISH);
        optionals.add(PARTITION);
        optionals.add(MAX_PARTITION_COUNT);
        optionals.add(BLINK_ENVIRONMENT_TYPE_KEY);
        optionals.add(BINARY_CACHE_OPTION);
        optionals.add(SUBSCRIBE_INTERVAL_IN_SEC);
        optionals.add(START_PARTITION);
        optionals.add(USE_NEW_API);

        // streaming odps source related options.
        optionals.add(FETCH_COUNT);
        optionals.add(MAX_COUNT_PER_READER);
        optionals.add(COMPRESS_ALGORITHM);
        optionals.add(COMPRESS_LEVEL);
        optionals.add(COMPRESS_STRATEGY);
        optionals.add(MODIFIED_TABLE_OPERATION);
        // Arrow related options.
        optionals.add(DYNAMIC_LOAD_BALANCE);
        optionals.add(SPLIT_SIZE);
        optionals.add(USE_ARROW);
        optionals.add(COMPRESS_CODEC);
        optionals.add(SPLIT_STRATEGY);
        optionals.add(LOCAL_TIME_ZONE);
        return optionals;
    }

    /**
     * Works on a copy of the catalog options, so the removals below do not alter the catalog
     * table's map.
     */
    @Override
    public OptionSnapshot snapshotOptions(UpgradeContext upgradeContext) throws CannotSnapshotException {
        Map<String, String> allOptions = new HashMap<>(upgradeContext.getCatalogTable().getOptions());
        // Keys are normalized first so the version key and the removals below match regardless of
        // how the user cased them.
        Map<String, String> convertedOptions = FactoryOptionUtil.normalizeOptionCaseAsFactory(this, allOptions);

        // put current version
        convertedOptions.put(FactoryUtil.PROPERTY_VERSION.key(), String.valueOf(CURRENT_SNAPSHOT_VERSION));
        // Access credentials and the AK-less namespace and token path are left out of the
        // snapshot, so they are not stored and may change across an upgrade.
        convertedOptions.remove(ACCESS_ID.key());
        convertedOptions.remove(ACCESS_KEY.key());
        convertedOptions.remove(AKLESS_NAMESPACE.key());
        convertedOptions.remove(AKLESS_TOKEN_PATH.key());
        return new OptionSnapshot(convertedOptions);
    }

    /**
     * Restores options from a snapshot made by snapshotOptions and reconciles them with the
     * options the upgraded table now declares.
     */
    @Override
    public Map<String, String> migrateOptions(
            UpgradeContext upgradeContext,
            OptionSnapshot optionSnapshot) throws CannotMigrateException {

        // Round-tripping through Configuration yields a separate map that can be edited without
        // touching the snapshot.
        Map<String, String> mergedConfig = Configuration.fromMap(optionSnapshot.getOptions()).toMap();
        // Exact string comparison: a snapshot stamped "1" passes, while one with another version
        // or with no version key, which gives null, is rejected.
        if (!String.valueOf(CURRENT_SNAPSHOT_VERSION).equals(mergedConfig.get(FactoryUtil.PROPERTY_VERSION.key()))) {
            throw new CannotMigrateException(String.format(
                    "Can not migrate connector because its snapshot version is %s and current version is %s.",
                    mergedConfig.get(FactoryUtil.PROPERTY_VERSION.key()), CURRENT_SNAPSHOT_VERSION));
        }
        // The version key is dropped so it is not compared as a user option.
        mergedConfig.remove(FactoryUtil.PROPERTY_VERSION.key());

        // get user specified options
        FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, upgradeContext);
        Map<String, String> allOptions = helper.getOptions().toMap();
        // Normalized the same way as in snapshotOptions, so keys on both sides have the same case.
        Map<String, String> convertedOptions = FactoryOptionUtil.normalizeOptionCaseAsFactory(this, allOptions);

        // The result of TableUpgradeUtils becomes the migrated option map.
        return TableUpgradeUtils.checkAndMigrateOptions(notAllowedChangedOptions(), mergedConfig, convertedOptions);
    }

    /**
     * Compared by key string after case normalization. The credential options are absent here
     * because snapshots never hold them.
     */
    @Override
    public Set<String> notAllowedChangedOptions() {
        // keys of options that must not change across an upgrade
        return Stream.of(PROJECT_NAME, SCHEMA_NAME, TABLE_NAME, PARTITION, START_PARTITION, USE_ARROW, SPLIT_STRATEGY, DYNAMIC_LOAD_BALANCE, MODIFIED_TABLE_OPERATION)
                .map(ConfigOption::key).collect(Collectors.toSet());
    }
}
