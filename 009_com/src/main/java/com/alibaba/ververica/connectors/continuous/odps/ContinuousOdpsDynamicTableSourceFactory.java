/*
 * Builds a continuous ODPS table source from a table's options, and lets such tables keep their
 * options across job upgrades. createDynamicTableSource normalizes the context, checks the options
 * against requiredOptions and optionalOptions, and reads each setting into a
 * ContinuousOdpsDynamicTableSource. snapshotOptions stores the normalized options with a version
 * number and without the access id and key. migrateOptions later rejects a snapshot with any other
 * version, then compares it with the table's current options. Keys in notAllowedChangedOptions
 * must match for the upgrade to go ahead.
 */
package com.alibaba.ververica.connectors.continuous.odps;

import com.alibaba.ververica.connectors.common.table.TableUpgradeUtils;
import com.alibaba.ververica.connectors.common.table.VervericaTableOptions;
import com.alibaba.ververica.connectors.common.util.ContextUtil;
import com.alibaba.ververica.connectors.common.util.FactoryOptionUtil;
import com.alibaba.ververica.connectors.continuous.odps.source.ContinuousOdpsDynamicTableSource;
import com.alibaba.ververica.connectors.odps.OdpsCompressOption;
import com.alibaba.ververica.connectors.odps.OdpsConf;
import com.alibaba.ververica.connectors.odps.OdpsModifiedTableOption;
import com.alibaba.ververica.connectors.odps.OdpsOptions;
import com.alibaba.ververica.connectors.odps.util.OdpsUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.OptionSnapshot;
import org.apache.flink.table.connector.source.DynamicTableSource;
import org.apache.flink.table.factories.CannotMigrateException;
import org.apache.flink.table.factories.CannotSnapshotException;
import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.DynamicTableSourceFactory;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.factories.OptionUpgradableTableFactory;
import org.apache.flink.table.utils.TableSchemaUtils;

/**
 * Factory class for creating configured instances of {@link ContinuousOdpsDynamicTableSource}.
 */
public class ContinuousOdpsDynamicTableSourceFactory
        implements DynamicTableSourceFactory, OptionUpgradableTableFactory {
    /**
     * Value of the table's connector option that selects this factory; ContinuousOdpsTableManager
     * returns the same string.
     */
    public static final String IDENTIFIER = "continuous-odps";

    /**
     * Written into every snapshot under the property-version key; migrateOptions rejects any
     * snapshot whose stored value differs, so raising this number makes all older snapshots
     * unmigratable.
     */
    private static final int CURRENT_SNAPSHOT_VERSION = 1;

    @Override
    public DynamicTableSource createDynamicTableSource(DynamicTableFactory.Context context) {
        // The normalized context feeds the helper, schema and table name, while the raw context's
        // configuration is still used below for the ODPS settings and the zone id.
        DynamicTableFactory.Context normalizedContext = ContextUtil.normalizeContext(this, context);
        final FactoryUtil.TableFactoryHelper helper =
                FactoryUtil.createTableFactoryHelper(this, normalizedContext);
        final ReadableConfig config = helper.getOptions();

        // validate options to show more readable error message about what's wrong to users.
        // eg, ensure no unknown options, also validate options synchronously,
        // so we can fast stop to get this information on JobManager side.
        helper.validate();

        // Combines the table options with the session configuration, so connection settings can
        // come from either.
        OdpsConf odpsConf = OdpsUtils.createOdpsConf(config, context.getConfiguration());
        // Only physical columns are passed on, so computed columns in the declared schema never
        // reach the source.
        TableSchema physicalSchema =
                TableSchemaUtils.getPhysicalSchema(normalizedContext.getCatalogTable().getSchema());
        // This is the catalog name of the Flink table, which can differ from the TABLE_NAME option
        // naming the ODPS table actually read.
        String tableNameFromExecutionContext =
                normalizedContext.getObjectIdentifier().getObjectName();
        String targetTableName = config.get(OdpsOptions.TABLE_NAME);
        String startPartition = config.get(OdpsOptions.START_PARTITION);
        int sleepMillis = config.get(OdpsOptions.SLEEP_MILLIS);
        int retryTimes = config.get(OdpsOptions.RETRY_TIME);
        int subscribeIntervalInSec = config.get(OdpsOptions.SUBSCRIBE_INTERVAL_IN_SEC);
        boolean useNewApi = config.get(VervericaTableOptions.USE_NEW_API);
        int fetchCnt = config.get(OdpsOptions.FETCH_COUNT);
        OdpsCompressOption compressOption =
                new OdpsCompressOption(
                        config.get(OdpsOptions.COMPRESS_ALGORITHM),
                        config.get(OdpsOptions.COMPRESS_LEVEL),
                        config.get(OdpsOptions.COMPRESS_STRATEGY));
        OdpsModifiedTableOption modifiedTableOption =
                config.get(OdpsOptions.MODIFIED_TABLE_OPERATION);

        // Arguments are positional and two ints sit side by side: retryTimes comes before
        // sleepMillis here, the reverse of the order they were read above, so swapping them would
        // still compile.
        return new ContinuousOdpsDynamicTableSource(
                useNewApi,
                tableNameFromExecutionContext,
                odpsConf,
                targetTableName,
                retryTimes,
                sleepMillis,
                physicalSchema,
                subscribeIntervalInSec,
                startPartition,
                fetchCnt,
                compressOption,
                modifiedTableOption,
                OdpsUtils.getZoneIdFromConfig(config, context.getConfiguration()));
    }

    @Override
    public String factoryIdentifier() {
        return IDENTIFIER;
    }

    @Override
    public Set<ConfigOption<?>> requiredOptions() {
        // helper.validate fails if any of these keys is absent from the table options.
        Set<ConfigOption<?>> requiredOptions = new HashSet<>();
        requiredOptions.add(OdpsOptions.END_POINT);
        requiredOptions.add(OdpsOptions.PROJECT_NAME);
        requiredOptions.add(OdpsOptions.TABLE_NAME);
        requiredOptions.add(OdpsOptions.START_PARTITION);
        return requiredOptions;
    }

    @Override
    public Set<ConfigOption<?>> optionalOptions() {
        // Any key outside this set and requiredOptions makes helper.validate reject the table.
        Set<ConfigOption<?>> optionals = new HashSet<>();
        optionals.add(OdpsOptions.ACCESS_ID);
        optionals.add(OdpsOptions.ACCESS_KEY);

        optionals.add(OdpsOptions.AKLESS_NAMESPACE);
        optionals.add(OdpsOptions.AKLESS_TOKEN_PATH);

        optionals.add(OdpsOptions.TUNNEL_END_POINT);
        optionals.add(OdpsOptions.QUOTA_NAME);
        optionals.add(VervericaTableOptions.USE_NEW_API);
        optionals.add(OdpsOptions.FETCH_COUNT);
        optionals.add(OdpsOptions.RETRY_TIME);
        optionals.add(OdpsOptions.SLEEP_MILLIS);
        optionals.add(OdpsOptions.SUBSCRIBE_INTERVAL_IN_SEC);
        optionals.add(OdpsOptions.COMPRESS_ALGORITHM);
        optionals.add(OdpsOptions.COMPRESS_LEVEL);
        optionals.add(OdpsOptions.COMPRESS_STRATEGY);
        optionals.add(OdpsOptions.LOCAL_TIME_ZONE);
        optionals.add(OdpsOptions.MODIFIED_TABLE_OPERATION);
        return optionals;
    }

    @Override
    public OptionSnapshot snapshotOptions(OptionUpgradableTableFactory.UpgradeContext upgradeContext)
            throws CannotSnapshotException {
        // Copied into a new map so the version entry and removals below never alter the catalog
        // table's own options.
        Map<String, String> allOptions = new HashMap<>(upgradeContext.getCatalogTable().getOptions());
        Map<String, String> convertedOptions =
                FactoryOptionUtil.normalizeOptionCaseAsFactory(this, allOptions);
        convertedOptions.put(
                FactoryUtil.PROPERTY_VERSION.key(), String.valueOf(CURRENT_SNAPSHOT_VERSION));
        // remove credentials
        convertedOptions.remove(OdpsOptions.ACCESS_ID.key());
        // Only these two keys are dropped; the other connection options, including the token path,
        // stay in the snapshot.
        convertedOptions.remove(OdpsOptions.ACCESS_KEY.key());
        return new OptionSnapshot(convertedOptions);
    }

    @Override
    public Map<String, String> migrateOptions(
            OptionUpgradableTableFactory.UpgradeContext upgradeContext,
            OptionSnapshot optionSnapshot)
            throws CannotMigrateException {
        // A snapshot whose version is "1" passes the check below; one without the key yields null,
        // fails the equals test, and the message then reports "null" as its version.
        Map<String, String> mergedConfig = Configuration.fromMap(optionSnapshot.getOptions()).toMap();
        if (!String.valueOf(CURRENT_SNAPSHOT_VERSION)
                .equals(mergedConfig.get(FactoryUtil.PROPERTY_VERSION.key()))) {
            throw new CannotMigrateException(
                    String.format(
                            "Can not migrate connector because its snapshot version is %s and current version is %s.",
                            mergedConfig.get(FactoryUtil.PROPERTY_VERSION.key()),
                            CURRENT_SNAPSHOT_VERSION));
        }

        // remove the version key before comparing options
        mergedConfig.remove(FactoryUtil.PROPERTY_VERSION.key());
        // The current options are normalized the same way as the snapshot, so both maps use the
        // same key case when compared.
        FactoryUtil.TableFactoryHelper helper =
                FactoryUtil.createTableFactoryHelper(this, upgradeContext);
        Map<String, String> allOptions = helper.getOptions().toMap();
        Map<String, String> convertedOptions =
                FactoryOptionUtil.normalizeOptionCaseAsFactory(this, allOptions);
        // The snapshot options with the version key removed are checked against the current ones,
        // with the listed keys not allowed to differ.
        return TableUpgradeUtils.checkAndMigrateOptions(notAllowedChangedOptions(), mergedConfig,
                convertedOptions);
    }

    /**
     * These keys fix which project, schema, table and partitions are read, so a change to any of
     * them blocks migration.
     */
    public Set<String> notAllowedChangedOptions() {
        return Stream.of(
                OdpsOptions.PROJECT_NAME,
                OdpsOptions.SCHEMA_NAME,
                OdpsOptions.TABLE_NAME,
                OdpsOptions.PARTITION,
                OdpsOptions.START_PARTITION).map(ConfigOption::key).collect(Collectors.toSet());
    }
}
