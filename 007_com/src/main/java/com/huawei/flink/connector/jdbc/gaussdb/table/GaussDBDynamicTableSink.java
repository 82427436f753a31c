/*
 * Builds the runtime sink of the gaussdb tables. getChangelogMode requires a primary key whenever
 * the query sends updates or deletes or a write mode is set, and it narrows the changelog to an
 * upsert stream. getSinkRuntimeProvider then picks the output format: the connector's builder when
 * writeMode is null, otherwise a JdbcOutputFormat whose executor is built on the task from a
 * serializable supplier. Either format runs inside a GenericJdbcSinkFunction at the parallelism of
 * the connection options.
 */
package com.huawei.flink.connector.jdbc.gaussdb.table;

import com.huawei.flink.connector.jdbc.gaussdb.WriteMode;
import com.huawei.flink.connector.jdbc.gaussdb.dialect.GaussDBDialect;
import com.huawei.flink.connector.jdbc.gaussdb.executor.GaussDBUpsertExistsCopyStatement;

import java.util.Arrays;
import java.util.function.Function;

import org.apache.flink.connector.jdbc.JdbcExecutionOptions;
import org.apache.flink.connector.jdbc.core.table.sink.JdbcOutputFormatBuilder;
import org.apache.flink.connector.jdbc.datasource.connections.SimpleJdbcConnectionProvider;
import org.apache.flink.connector.jdbc.internal.GenericJdbcSinkFunction;
import org.apache.flink.connector.jdbc.internal.JdbcOutputFormat;
import org.apache.flink.connector.jdbc.internal.executor.JdbcBatchStatementExecutor;
import org.apache.flink.connector.jdbc.internal.options.InternalJdbcConnectionOptions;
import org.apache.flink.connector.jdbc.internal.options.JdbcDmlOptions;
import org.apache.flink.connector.jdbc.statement.FieldNamedPreparedStatement;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.connector.ChangelogMode;
import org.apache.flink.table.connector.sink.DynamicTableSink;
import org.apache.flink.table.connector.sink.SinkFunctionProvider;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.runtime.typeutils.RowDataSerializer;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.types.RowKind;
import org.apache.flink.util.Preconditions;

/**
 * Sink of the {@code gaussdb} tables. With {@code write.mode} INSERT_IGNORE the rows go through
 * {@link GaussDBUpsertExistsCopyStatement}; without {@code write.mode} through the connector's standard JDBC path.
 */
public class GaussDBDynamicTableSink implements DynamicTableSink {
    private final InternalJdbcConnectionOptions jdbcOptions;
    private final JdbcExecutionOptions executionOptions;
    /**
     * Table name, field names and optional key fields; the key fields must be present whenever
     * writeMode is set.
     */
    private final JdbcDmlOptions dmlOptions;
    private final TableSchema physicalSchema;
    /**
     * Null when the table has no write.mode; this null is the only switch between the standard and
     * the insert-ignore paths.
     */
    private final WriteMode writeMode;
    /**
     * These last three options reach only the insert-ignore executor; the standard path never
     * reads them.
     */
    private final String[] jsonMapFields;
    private final boolean escapeStringValue;
    private final String mergeFilterKey;

    /**
     * Stores each argument as given, with no checks or copies; the key check happens when the
     * planner calls getChangelogMode.
     */
    public GaussDBDynamicTableSink(InternalJdbcConnectionOptions jdbcOptions, JdbcExecutionOptions executionOptions,
                                   JdbcDmlOptions dmlOptions, TableSchema physicalSchema, WriteMode writeMode,
                                   String[] jsonMapFields, boolean escapeStringValue, String mergeFilterKey) {
        this.jdbcOptions = jdbcOptions;
        this.executionOptions = executionOptions;
        this.dmlOptions = dmlOptions;
        this.physicalSchema = physicalSchema;
        this.writeMode = writeMode;
        this.jsonMapFields = jsonMapFields;
        this.escapeStringValue = escapeStringValue;
        this.mergeFilterKey = mergeFilterKey;
    }

    @Override
    public ChangelogMode getChangelogMode(ChangelogMode requestedMode) {
        // The insert-ignore mode merges by key, so it needs one even for insert-only input.
        Preconditions.checkState(
                (writeMode == null && ChangelogMode.insertOnly().equals(requestedMode))
                        || dmlOptions.getKeyFields().isPresent(),
                "please declare primary key for sink table when query contains update/delete record"
                        + " or write.mode is set.");
        // Drops UPDATE_BEFORE so the sink sees upsert input: a request of [+I, -U, +U, -D] becomes
        // [+I, +U, -D], and an insert-only request stays insert-only.
        ChangelogMode.Builder builder = ChangelogMode.newBuilder();
        for (RowKind kind : requestedMode.getContainedKinds()) {
            if (kind != RowKind.UPDATE_BEFORE) {
                builder.addContainedKind(kind);
            }
        }
        return builder.build();
    }

    @Override
    public SinkRuntimeProvider getSinkRuntimeProvider(Context context) {
        JdbcOutputFormat<RowData, ?, ?> outputFormat;
        if (writeMode == null) {
            outputFormat = new JdbcOutputFormatBuilder()
                    .setJdbcOptions(jdbcOptions)
                    .setJdbcDmlOptions(dmlOptions)
                    .setJdbcExecutionOptions(executionOptions)
                    .setFieldDataTypes(physicalSchema.getFieldDataTypes())
                    .build();
        } else {
            LogicalType[] fieldTypes = Arrays.stream(physicalSchema.getFieldDataTypes())
                    .map(DataType::getLogicalType)
                    .toArray(LogicalType[]::new);
            outputFormat = createInsertIgnoreOutputFormat(jdbcOptions, executionOptions, dmlOptions, fieldTypes,
                    jsonMapFields, escapeStringValue, mergeFilterKey);
        }
        // Parallelism comes from the connection options of the table.
        return SinkFunctionProvider.of(new GenericJdbcSinkFunction<>(outputFormat), jdbcOptions.getParallelism());
    }

    /**
     * The statement executor is made on the task from this serialized supplier, so it captures only serializable
     * values and builds the key extractor and the row copier itself.
     */
    private static JdbcOutputFormat<RowData, RowData, JdbcBatchStatementExecutor<RowData>>
            createInsertIgnoreOutputFormat(InternalJdbcConnectionOptions jdbcOptions,
                                           JdbcExecutionOptions executionOptions, JdbcDmlOptions dmlOptions,
                                           LogicalType[] fieldTypes, String[] jsonMapFields,
                                           boolean escapeStringValue, String mergeFilterKey) {
        String tableName = dmlOptions.getTableName();
        String[] fieldNames = dmlOptions.getFieldNames();
        // get() relies on getChangelogMode having rejected a write mode without key fields.
        String[] keyFields = dmlOptions.getKeyFields().get();
        // Maps each key name to its position in the row: fields [id, name, ext] with key [id] give
        // [0]; every key field must also be a sink field.
        int[] keyIndexes = Arrays.stream(keyFields).mapToInt(Arrays.asList(fieldNames)::indexOf).toArray();
        // Only strings, the index array and the field types are captured; the dialect, getters and
        // serializer are created inside the supplier when it runs on the task.
        return new JdbcOutputFormat<>(new SimpleJdbcConnectionProvider(jdbcOptions), executionOptions, () -> {
            GaussDBDialect dialect = new GaussDBDialect();
            LogicalType[] keyTypes = Arrays.stream(keyIndexes).mapToObj(i -> fieldTypes[i]).toArray(LogicalType[]::new);
            RowData.FieldGetter[] keyGetters = new RowData.FieldGetter[keyIndexes.length];
            for (int i = 0; i < keyIndexes.length; i++) {
                // Getter i reads field keyIndexes[i] with that field's type, so the key row
                // follows the key order, not the table order.
                keyGetters[i] = RowData.createFieldGetter(keyTypes[i], keyIndexes[i]);
            }
            // Builds a new GenericRowData per call: with key [id], the row (2, 'b', ...) yields
            // the key row (2), and a null key field stays null.
            Function<RowData, RowData> keyExtractor = row -> {
                GenericRowData key = new GenericRowData(keyGetters.length);
                for (int i = 0; i < keyGetters.length; i++) {
                    key.setField(i, keyGetters[i].getFieldOrNull(row));
                }
                return key;
            };
            // Its copy is a deep copy of a row, so a row the executor holds stays intact if the
            // runtime reuses its input object.
            RowDataSerializer rowSerializer = new RowDataSerializer(fieldTypes);
            // The delete statement is prepared per connection by the lambda below, binding
            // parameters by the key field names; the converter over only the key types writes the
            // extracted key row into it.
            String deleteSql = dialect.getDeleteStatement(tableName, keyFields);
            return new GaussDBUpsertExistsCopyStatement(dialect,
                    connection -> FieldNamedPreparedStatement.prepareStatement(connection, deleteSql, keyFields),
                    dialect.getRowConverter(RowType.of(keyTypes)), tableName, keyFields, fieldNames, jsonMapFields,
                    mergeFilterKey, escapeStringValue, keyExtractor, rowSerializer::copy, fieldTypes);
        });
    }

    @Override
    public DynamicTableSink copy() {
        // The copy shares the same option objects and arrays with this sink.
        return new GaussDBDynamicTableSink(jdbcOptions, executionOptions, dmlOptions, physicalSchema, writeMode,
                jsonMapFields, escapeStringValue, mergeFilterKey);
    }

    @Override
    public String asSummaryString() {
        return "GaussDB";
    }
}
