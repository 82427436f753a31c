/*
 * Registers a Flink table factory under the identifier "gaussdb" that reuses the generic JDBC
 * table factory and adds four GaussDB write options. createDynamicTableSink validates the options,
 * builds connection, execution and DML settings from the standard JDBC connector options, reads
 * the GaussDB options, and hands everything to GaussDBDynamicTableSink. optionalOptions must list
 * the extra keys, because the helper's validate call rejects any key it does not know. The private
 * readers below rebuild the JDBC settings from the same JdbcConnectorOptions keys the parent uses.
 */
package com.huawei.flink.connector.jdbc.gaussdb.table;

import com.huawei.flink.connector.jdbc.gaussdb.WriteMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.connector.jdbc.JdbcExecutionOptions;
import org.apache.flink.connector.jdbc.core.database.JdbcFactoryLoader;
import org.apache.flink.connector.jdbc.core.table.JdbcConnectorOptions;
import org.apache.flink.connector.jdbc.core.table.JdbcDynamicTableFactory;
import org.apache.flink.connector.jdbc.internal.options.InternalJdbcConnectionOptions;
import org.apache.flink.connector.jdbc.internal.options.JdbcDmlOptions;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.factories.DynamicTableFactory;
import org.apache.flink.table.factories.FactoryUtil;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.utils.TableSchemaUtils;

/** Factory for creating configured instances of {@link GaussDBDynamicTableSink}. */
public class GaussDBDynamicTableFactory extends JdbcDynamicTableFactory {
    /**
     * Has no default, so a table without write.mode reaches the sink with a null WriteMode.
     */
    private static final ConfigOption<String> WRITE_MODE =
            ConfigOptions.key("write.mode").stringType().noDefaultValue().withDescription("GaussDB write mode.");
    private static final ConfigOption<Boolean> WRITE_ESCAPE_STRING_VALUE =
            ConfigOptions.key("write.escape-string-value")
                    .booleanType()
                    .defaultValue(false)
                    .withDescription("GaussDB escape string value.");
    /**
     * Holds a comma-separated list of field names, which is split but not trimmed when the sink is
     * created.
     */
    private static final ConfigOption<String> WRITE_JSON_MAP_FIELDS = ConfigOptions.key("write.json-map-fields")
            .stringType()
            .noDefaultValue()
            .withDescription("GaussDB json map fields.");
    /**
     * Has no default; when unset the sink receives null as the merge filter key.
     */
    private static final ConfigOption<String> WRITE_MERGE_FILTER_KEY = ConfigOptions.key("write.merge.filter-key")
            .stringType()
            .noDefaultValue()
            .withDescription("GaussDB write merge filter key.");
    public static final String IDENTIFIER = "gaussdb";

    @Override
    public String factoryIdentifier() {
        return IDENTIFIER;
    }

    @Override
    public Set<ConfigOption<?>> optionalOptions() {
        Set<ConfigOption<?>> originJdbcOptions = super.optionalOptions();
        // Builds a fresh set on each call from the parent's options plus the four GaussDB keys, so
        // the parent's own set is left as it was.
        return new HashSet<ConfigOption<?>>() {
            {
                addAll(originJdbcOptions);
                add(WRITE_MODE);
                add(WRITE_ESCAPE_STRING_VALUE);
                add(WRITE_JSON_MAP_FIELDS);
                add(WRITE_MERGE_FILTER_KEY);
            }
        };
    }

    @Override
    public DynamicTableSink createDynamicTableSink(DynamicTableFactory.Context context) {
        final FactoryUtil.TableFactoryHelper helper = FactoryUtil.createTableFactoryHelper(this, context);
        final ReadableConfig config = helper.getOptions();
        // Runs after the option map is taken and before any option is read, so unknown or
        // malformed keys fail before a dialect is loaded or a sink is built.
        helper.validate();
        // Checks the URL's dialect and the username/password pairing early, so the table fails
        // with a validation error before any connection settings are built.
        validateConfigOptions(config, context.getClassLoader());
        InternalJdbcConnectionOptions jdbcOptions = getJdbcOptions(config, context.getClassLoader());
        // Keeps only physical columns, so computed and metadata columns never reach the sink's
        // schema.
        TableSchema physicalSchema = TableSchemaUtils.getPhysicalSchema(context.getCatalogTable().getSchema());
        WriteMode writeMode = config.getOptional(WRITE_MODE).map(WriteMode::fromString).orElse(null);
        // Splits on each comma exactly as written: "a, b" gives "a" and " b", with the leading
        // space kept.
        String[] jsonMapFields = config.getOptional(WRITE_JSON_MAP_FIELDS).map(x -> x.split(","))
                .orElse(null);
        boolean escapeStringValue = config.getOptional(WRITE_ESCAPE_STRING_VALUE).orElse(false);
        String mergeFilterKey = config.getOptional(WRITE_MERGE_FILTER_KEY).orElse(null);
        return new GaussDBDynamicTableSink(
                jdbcOptions,
                getJdbcExecutionOptions(config),
                getJdbcDmlOptions(jdbcOptions, context.getPhysicalRowDataType(), context.getPrimaryKeyIndexes()),
                physicalSchema,
                writeMode,
                jsonMapFields,
                escapeStringValue,
                mergeFilterKey);
    }

    // The connector's own option readers are private; these read the same options of JdbcConnectorOptions.

    private void validateConfigOptions(ReadableConfig config, ClassLoader classLoader) {
        // Fails when no JDBC dialect serves the URL.
        JdbcFactoryLoader.loadDialect(
                config.get(JdbcConnectorOptions.URL), classLoader, config.get(JdbcConnectorOptions.COMPATIBLE_MODE));
        // Compares presence flags, so giving only one of the two credentials throws, while giving
        // both or neither passes.
        if (config.getOptional(JdbcConnectorOptions.USERNAME).isPresent()
                != config.getOptional(JdbcConnectorOptions.PASSWORD).isPresent()) {
            throw new ValidationException(
                    "Either all or none of the following options should be provided:\nusername\npassword");
        }
    }

    private InternalJdbcConnectionOptions getJdbcOptions(ReadableConfig config, ClassLoader classLoader) {
        final String url = config.get(JdbcConnectorOptions.URL);
        final InternalJdbcConnectionOptions.Builder builder = InternalJdbcConnectionOptions.builder()
                .setClassLoader(classLoader)
                .setDBUrl(url)
                .setTableName(config.get(JdbcConnectorOptions.TABLE_NAME))
                .setDialect(JdbcFactoryLoader.loadDialect(
                        url, classLoader, config.get(JdbcConnectorOptions.COMPATIBLE_MODE)))
                .setParallelism(config.getOptional(JdbcConnectorOptions.SINK_PARALLELISM).orElse(null))
                .setConnectionCheckTimeoutSeconds(
                        (int) config.get(JdbcConnectorOptions.MAX_RETRY_TIMEOUT).getSeconds());
        // Optional settings are applied only when present, leaving the builder's own defaults
        // otherwise.
        config.getOptional(JdbcConnectorOptions.DRIVER).ifPresent(builder::setDriverName);
        config.getOptional(JdbcConnectorOptions.USERNAME).ifPresent(builder::setUsername);
        config.getOptional(JdbcConnectorOptions.PASSWORD).ifPresent(builder::setPassword);
        return builder.build();
    }

    private JdbcExecutionOptions getJdbcExecutionOptions(ReadableConfig config) {
        // Maps the sink buffer options onto batching: flush after this many rows, after the
        // interval in milliseconds, and retry failed batches up to the configured count.
        return JdbcExecutionOptions.builder()
                .withBatchSize(config.get(JdbcConnectorOptions.SINK_BUFFER_FLUSH_MAX_ROWS))
                .withBatchIntervalMs(config.get(JdbcConnectorOptions.SINK_BUFFER_FLUSH_INTERVAL).toMillis())
                .withMaxRetries(config.get(JdbcConnectorOptions.SINK_MAX_RETRIES))
                .build();
    }

    private JdbcDmlOptions getJdbcDmlOptions(
            InternalJdbcConnectionOptions jdbcOptions, DataType physicalRowDataType, int[] primaryKeyIndexes) {
        List<String> fieldNames = DataType.getFieldNames(physicalRowDataType);
        // Turns primary key positions into column names, e.g. fields [id, name, ts] with indexes
        // [0] give ["id"].
        String[] keyFields = Arrays.stream(primaryKeyIndexes).mapToObj(fieldNames::get).toArray(String[]::new);
        return JdbcDmlOptions.builder()
                .withTableName(jdbcOptions.getTableName())
                .withDialect(jdbcOptions.getDialect())
                .withFieldNames(fieldNames.toArray(new String[0]))
                .withKeyFields(keyFields.length > 0 ? keyFields : null)
                .build();
    }
}
