/*
 * Creates and drops ODPS tables that mirror Flink table schemas, and translates schemas and
 * partition specs between the two systems. createExternalTable chooses the start or fixed
 * partition option and derives lowercase partition keys from it. It then drops and recreates the
 * table with a schema from toExternalSchema and, for partitioned tables, adds one placeholder
 * partition built by mockPartitionSpec. The three toExternalSchema overloads reduce resolved or
 * unresolved Flink schemas to (name, logical type) pairs and share one builder that lowercases and
 * deduplicates names. toInternalSchema maps an existing ODPS table back to a Flink Schema.
 */
package com.alibaba.ververica.connectors.odps.util;

import com.alibaba.ververica.connectors.common.util.RetryUtils;
import com.alibaba.ververica.connectors.common.util.StringUtils;
import com.alibaba.ververica.connectors.odps.OdpsOptions;
import com.alibaba.ververica.connectors.odps.type.OdpsTypeConversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsException;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.Table;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoFactory;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.Schema;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.catalog.Column;
import org.apache.flink.table.catalog.ResolvedSchema;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.LogicalType;

/** Tools to create/drop external odps table and provide mock partition spec. */
public class OdpsExternalUtils {
    /**
     * Attempt count and pause in milliseconds passed to RetryUtils when the mock partition is
     * created.
     */
    public static final int RETRY_TIMES = 3;
    public static final int SLEEP_TIME_IN_MILLI_SECOND = 1000;

    /**
     * Placeholder value for mock partitions. It is used for keys given without a value, for values
     * containing "()", and in place of every "*".
     */
    private static final String safePartitionValue = "1";

    // create external odps table
    public static String createExternalTable(
            Odps odps,
            ResolvedSchema resolvedSchema,
            Map<String, String> options,
            boolean isContinuous) {
        // Continuous mode reads the start partition option, otherwise the fixed partition option.
        // When that option is absent or empty, parsePartitionKeys returns null, and the table is
        // created unpartitioned with no mock partition.
        String partitionSpec =
                isContinuous
                        ? options.get(OdpsOptions.START_PARTITION.key())
                        : options.get(OdpsOptions.PARTITION.key());
        List<String> partitionKeys = parsePartitionKeys(partitionSpec);
        String project = options.get(OdpsOptions.PROJECT_NAME.key());
        String table = options.get(OdpsOptions.TABLE_NAME.key());
        try {
            // Any existing table of that name is deleted before the create, so its data and
            // partitions are lost. Every OdpsException from this sequence is rethrown as a
            // RuntimeException.
            odps.tables().delete(project, table, true);
            odps.tables().create(
                    project,
                    table,
                    OdpsExternalUtils.toExternalSchema(resolvedSchema, partitionKeys),
                    false);

            if (partitionKeys != null) {
                // create a mock partition matching the partition spec
                createSingleMockPartition(odps, project, table, partitionSpec);
            }
            return table;
        } catch (OdpsException e) {
            throw new RuntimeException("Cannot create ODPS table.", e);
        }
    }

    /**
     * Deletes by table name alone, with no project argument; failures become a RuntimeException.
     */
    public static void dropExternalTable(Odps odps, String tableName) {
        try {
            odps.tables().delete(tableName);
        } catch (OdpsException e) {
            throw new RuntimeException("Cannot delete ODPS table.", e);
        }
    }

    /** Create mocked partition in external odps table. */
    public static void createSingleMockPartition(
            Odps odps, String project, String table, String partitionSpecStr)
            throws OdpsException {
        // Builds the placeholder spec once, then hands only the partition creation to the retry
        // helper. The lambda returns null because the helper takes a value-returning action, and
        // any exception escaping the helper is wrapped back into an OdpsException.
        PartitionSpec partitionSpec = mockPartitionSpec(partitionSpecStr);
        try {
            RetryUtils.executeWithRetry(
                    () -> {
                        odps.tables().get(project, table).createPartition(partitionSpec, true);
                        return null;
                    },
                    RETRY_TIMES,
                    SLEEP_TIME_IN_MILLI_SECOND,
                    true);
        } catch (Exception e) {
            throw new OdpsException(e);
        }
    }

    /**
     * Keeps only physical columns, so computed and metadata columns never reach the ODPS table.
     */
    public static TableSchema toExternalSchema(
            ResolvedSchema internalSchema, @Nullable List<String> partitionKeys) {
        List<Tuple2<String, LogicalType>> columns = new ArrayList<>();
        for (Column column : internalSchema.getColumns()) {
            if (!(column instanceof Column.PhysicalColumn)) {
                continue;
            }
            Column.PhysicalColumn physicalColumn = (Column.PhysicalColumn) column;
            columns.add(Tuple2.of(column.getName(), physicalColumn.getDataType().getLogicalType()));
        }
        return toExternalSchema(columns, partitionKeys);
    }

    /**
     * Lowercases every name; a later column whose lowercase name repeats an earlier one is
     * dropped, keeping the first. Columns named as partition keys are left out of the data
     * columns, and their converted type is remembered. Partition columns are appended in
     * partitionKeys order, with STRING for keys that have no matching column. Example: columns (ID
     * INT, Dt DATE) with keys [dt] give data column id and partition column dt typed from the DATE
     * column. Keys [hh] would instead add hh as STRING beside data columns id and dt.
     */
    public static TableSchema toExternalSchema(
            List<Tuple2<String, LogicalType>> columns, @Nullable List<String> partitionKeys) {
        TableSchema externalSchema = new TableSchema();
        Set<String> partitionColumnSet;
        if (partitionKeys != null) {
            partitionColumnSet =
                    partitionKeys.stream().map(String::toLowerCase).collect(Collectors.toSet());
        } else {
            partitionColumnSet = new HashSet<>();
        }
        Map<String, TypeInfo> knownPartitionTypes = new HashMap<>();

        Set<String> lowerCaseColumnNames = new HashSet<>();
        for (Tuple2<String, LogicalType> column : columns) {
            String columnName = column.f0;
            // lowercase all columns, ODPS table is case insensitive
            String name = columnName.toLowerCase();
            if (lowerCaseColumnNames.contains(name)) {
                // already contains column with same name
                continue;
            }
            lowerCaseColumnNames.add(name);

            if (partitionColumnSet.contains(name)) {
                knownPartitionTypes.put(
                        name, OdpsTypeConversion.logicalTypeToOdpsTypeInfo(column.f1));
                continue;
            }

            externalSchema.addColumn(
                    new org.apache.flink.shaded.odps.com.aliyun.odps.Column(
                            name, OdpsTypeConversion.logicalTypeToOdpsTypeInfo(column.f1)));
        }

        if (partitionKeys != null) {
            for (String partitionKey : partitionKeys) {
                // if the partition column exists in fields, it should be exactly the same as the
                // partition key
                externalSchema.addPartitionColumn(
                        new org.apache.flink.shaded.odps.com.aliyun.odps.Column(
                                partitionKey,
                                knownPartitionTypes.getOrDefault(
                                        partitionKey, TypeInfoFactory.STRING)));
            }
        }
        return externalSchema;
    }

    /** Convert the given unresolved schema to an ODPS table schema. */
    public static TableSchema toExternalSchema(
            Schema internalSchema, List<String> partitionKeys) {
        // this will transform {@link UnresolvedPhysicalColumn} to {@link TypeInfo}
        // so we need to check column names to ensure they're OK
        validateUnresolvedSchema(internalSchema);

        // The list-based builder silently keeps the first of two case-insensitive duplicates, but
        // this overload has already thrown a TableException for them.
        List<Tuple2<String, LogicalType>> columns = new ArrayList<>();
        for (Schema.UnresolvedColumn column : internalSchema.getColumns()) {
            if (!(column instanceof Schema.UnresolvedPhysicalColumn)) {
                continue;
            }
            Schema.UnresolvedPhysicalColumn physicalColumn =
                    (Schema.UnresolvedPhysicalColumn) column;
            // The unresolved column's type is cast to DataType, so a column declared with an
            // unresolved type fails here with ClassCastException.
            DataType dataType = (DataType) physicalColumn.getDataType();
            columns.add(Tuple2.of(column.getName(), dataType.getLogicalType()));
        }
        return toExternalSchema(columns, partitionKeys);
    }

    /** Load table schema info from external table to extract flink table schema. */
    public static Schema toInternalSchema(Table odpsTable) {
        // Data columns come first and partition columns after them, each mapped back through
        // OdpsTypeConversion. A data column listed in the table's primary key is made NOT NULL, as
        // Flink primary keys require, and the key is declared when the table reports one.
        // withComment attaches to the column added just before it, so each column call must come
        // before its comment call.
        Schema.Builder schemaBuilder = Schema.newBuilder();
        TableSchema externalSchema = odpsTable.getSchema();
        List<String> primarys = odpsTable.getPrimaryKey();
        for (org.apache.flink.shaded.odps.com.aliyun.odps.Column column :
                externalSchema.getColumns()) {
            boolean primary = primarys != null && primarys.contains(column.getName());
            DataType dataType =
                    DataTypes.of(
                            OdpsTypeConversion.odpsTypeInfoToLogicalType(column.getTypeInfo()));
            schemaBuilder.column(
                    column.getName(), primary ? dataType.notNull() : dataType);
            if (StringUtils.isNotEmpty(column.getComment())) {
                schemaBuilder.withComment(column.getComment());
            }
        }
        for (org.apache.flink.shaded.odps.com.aliyun.odps.Column column :
                externalSchema.getPartitionColumns()) {
            schemaBuilder.column(
                    column.getName(),
                    DataTypes.of(
                            OdpsTypeConversion.odpsTypeInfoToLogicalType(column.getTypeInfo())));
            if (StringUtils.isNotEmpty(column.getComment())) {
                schemaBuilder.withComment(column.getComment());
            }
        }
        if (primarys != null) {
            schemaBuilder.primaryKey(primarys);
        }
        return schemaBuilder.build();
    }

    /**
     * Checks physical columns only. Two names equal after lowercasing, such as Id and ID, raise a
     * TableException naming the lowercase form.
     */
    public static void validateUnresolvedSchema(Schema internalSchema) throws TableException {
        // odps is case-insensitive, check if table schema follows this rule
        Set<String> lowerCaseColumnNames = new HashSet<>();

        for (Schema.UnresolvedColumn column : internalSchema.getColumns()) {
            if (column instanceof Schema.UnresolvedPhysicalColumn) {
                // check if column name is duplicated
                String columnName = column.getName().toLowerCase();

                if (lowerCaseColumnNames.contains(columnName)) {
                    throw new TableException(
                            String.format(
                                    "ODPS is case-insensitive, column %s is duplicated",
                                    columnName));
                }
                lowerCaseColumnNames.add(columnName);
            }
        }
    }

    /**
     * Returns null when no spec is given, marking an unpartitioned table. A spec containing "()"
     * with no "," or "=" yields the single key _dummy_p. Otherwise each comma-separated part is
     * trimmed and its text before any "=" is lowercased, so "Dt=x, region" gives [dt, region].
     */
    @Nullable
    public static List<String> parsePartitionKeys(@Nullable String partitionSpec) {
        if (partitionSpec == null || partitionSpec.length() == 0) {
            return null;
        }

        if (!partitionSpec.contains(",")
                && !partitionSpec.contains("=")
                && partitionSpec.contains("()")) {
            // this is the internal no-partition table
            return Collections.singletonList("_dummy_p");
        }

        return Arrays.stream(partitionSpec.split(","))
                .map(String::trim)
                .map(
                        (String spec) -> {
                            int equalSymbolIndex =
                                    spec.indexOf('=');
                            if (equalSymbolIndex == -1) {
                                return spec.toLowerCase();
                            }
                            return spec.substring(0, equalSymbolIndex).toLowerCase();
                        })
                .collect(Collectors.toList());
    }

    /** Mock a partition spec from the given partition spec string. */
    public static PartitionSpec mockPartitionSpec(@Nonnull String partitionSpecStr) {
        // Shares the "()" shortcut with parsePartitionKeys and needs a non-null string. Parts are
        // not trimmed here. A part without "=" gets a lowercase key and the placeholder value,
        // while a key before "=" keeps its case. A value containing "()" becomes the placeholder,
        // and each "*" in other values is replaced by it, so "a=x*y,b=max()" gives a=x1y and b=1.
        PartitionSpec partitionSpec = new PartitionSpec();

        if (!partitionSpecStr.contains(",")
                && !partitionSpecStr.contains("=")
                && partitionSpecStr.contains("()")) {
            // this is the internal no-partition table
            partitionSpec.set("_dummy_p", safePartitionValue);
            return partitionSpec;
        }

        Arrays.stream(partitionSpecStr.split(","))
                .forEach(
                        (String spec) -> {
                            int equalSymbolIndex = spec.indexOf('=');
                            if (equalSymbolIndex == -1) {
                                partitionSpec.set(spec.toLowerCase(), safePartitionValue);
                                return;
                            }
                            String key = spec.substring(0, equalSymbolIndex);
                            String value = spec.substring(equalSymbolIndex + 1);

                            if (value.contains("()")) {
                                value = safePartitionValue;
                            } else {
                                value = value.replace("*", safePartitionValue);
                            }
                            partitionSpec.set(key, value);
                        });
        return partitionSpec;
    }

    /** Lowercase all option keys. */
    public static Map<String, String> optionsToLowerCase(Map<String, String> options) {
        // Only keys are lowercased. Keys equal after lowercasing collapse into one entry, and the
        // value that comes later in the source map's iteration wins.
        Map<String, String> lowerCaseOptions = new HashMap<>();
        options.forEach((k, v) -> lowerCaseOptions.put(k.toLowerCase(), v));
        return lowerCaseOptions;
    }
}
