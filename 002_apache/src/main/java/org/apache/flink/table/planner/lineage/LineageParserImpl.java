/*
 * Derives table and column lineage from a Flink insert statement and records it in a
 * LineageInfoImpl. analyzeLineage turns a CREATE TABLE AS into its insert and takes the planned
 * query tree. buildFiledLineageResult then walks each persisted sink column, asks Calcite metadata
 * which source columns feed it, and adds a node per table plus table and column edges. getTable
 * reads a table's schema and options from its catalog into a TableInfo, masking sensitive option
 * values, while analyzeCreateTableOperation only registers a table node. A passed-in
 * LineageInfoImpl is filled in place, so repeated calls accumulate into one result.
 */
package org.apache.flink.table.planner.lineage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.flink.table.api.Schema;
import org.apache.flink.table.api.TableEnvironment;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.api.ValidationException;
import org.apache.flink.table.api.internal.TableEnvironmentImpl;
import org.apache.flink.table.catalog.Catalog;
import org.apache.flink.table.catalog.CatalogBaseTable;
import org.apache.flink.table.catalog.Column;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.lineage.LineageInfo;
import org.apache.flink.table.lineage.LineageParser;
import org.apache.flink.table.operations.CreateTableASOperation;
import org.apache.flink.table.operations.Operation;
import org.apache.flink.table.operations.SinkModifyOperation;
import org.apache.flink.table.operations.ddl.CreateTableOperation;
import org.apache.flink.table.planner.operations.PlannerQueryOperation;
import org.apache.flink.table.planner.plan.schema.TableSourceTable;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineageParserImpl implements LineageParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(LineageParserImpl.class);

    /**
     * Used both to join a table's qualified name parts and, regex-escaped, to split a full name
     * back into catalog, database and table.
     */
    public static final String TABLE_DELIMITER = ".";
    private static final String HIDDEN_CONTENT = "******";
    /**
     * Matched as case-insensitive substrings of option keys; the value of any matching key is
     * replaced by HIDDEN_CONTENT.
     */
    private static final String[] SENSITIVE_WORDS = {"password", "properties.sasl.jaas.config"};

    @Override
    public LineageInfo analyzeLineage(
            LineageInfo lineageInfo, Operation operation, TableEnvironment tableEnv)
            throws Exception {

        // A null lineage argument is allowed and leads to a fresh result; any type other than
        // LineageInfoImpl fails with IllegalArgumentException.
        Preconditions.checkArgument(lineageInfo == null || lineageInfo instanceof LineageInfoImpl);
        Preconditions.checkArgument(tableEnv instanceof TableEnvironmentImpl);
        // A CREATE TABLE AS creates its table and goes on as the insert into it.
        operation = prePocessCreateTableAsOperation(operation, (TableEnvironmentImpl) tableEnv);
        // Checked after the CREATE TABLE AS conversion, so that form passes while every other
        // operation that is not an insert is rejected here.
        Preconditions.checkArgument(operation instanceof SinkModifyOperation);

        LineageInfoImpl info = (LineageInfoImpl) lineageInfo;
        SinkModifyOperation sinkOperation = (SinkModifyOperation) operation;

        // With no prior result a new one is returned; otherwise the caller's object is mutated and
        // returned.
        if (info == null) {
            info = new LineageInfoImpl();
        }

        // get optRelNode tree
        if (sinkOperation.getChild() instanceof PlannerQueryOperation) {
            PlannerQueryOperation queryOperation = (PlannerQueryOperation) sinkOperation.getChild();
            RelNode oriRelNode = queryOperation.getCalciteTree();

            // get target table and fields
            String sinkTable = sinkOperation.getContextResolvedTable().getIdentifier().asSummaryString();
            LOGGER.debug("Original RelNode: \n {}", oriRelNode.explain());

            // process RelNode
            buildFiledLineageResult(info, sinkTable, oriRelNode, tableEnv);
            return info;
        }
        // The result is still returned unchanged, or empty when none was passed in.
        LOGGER.warn(
                "analyzeLineage sinkOperation.getChild() is not instance of PlannerQueryOperation");
        return info;
    }

    @Override
    public LineageInfo analyzeCreateTableOperation(
            LineageInfo lineageInfo, Operation operation, TableEnvironment tableEnv)
            throws Exception {
        Preconditions.checkArgument(lineageInfo == null || lineageInfo instanceof LineageInfoImpl);
        // Only a node for the created table is added; no edges are produced, since a plain CREATE
        // TABLE carries no query.
        Preconditions.checkArgument(operation instanceof CreateTableOperation);
        Preconditions.checkArgument(tableEnv instanceof TableEnvironmentImpl);

        LineageInfoImpl info = (LineageInfoImpl) lineageInfo;
        CreateTableOperation createTableOperation = (CreateTableOperation) operation;

        if (info == null) {
            info = new LineageInfoImpl();
        }
        String sourceTableName = createTableOperation.getTableIdentifier().asSummaryString();
        // A node that already exists is kept, so the catalog is not read again for a table seen
        // before.
        if (!info.getNodes().containsKey(sourceTableName)) {
            TableInfo sourceTableInfo = getTable(sourceTableName, tableEnv);
            info.getNodes().put(sourceTableName, sourceTableInfo);
        }
        return info;
    }

    public static TableInfo getTable(String fullTableName, TableEnvironment tableEnv)
            throws Exception {
        // The name must split into exactly three parts: "cat.db.orders" gives catalog "cat",
        // database "db" and table "orders", while "db.orders" or a table name containing a dot
        // throws TableException. The backslash is needed because split takes a regex, where a bare
        // dot matches any character.
        if (StringUtils.isEmpty(fullTableName)
                || fullTableName.split("\\" + TABLE_DELIMITER).length != 3) {
            throw new TableException("fullTableName " + fullTableName + " , is invalid");
        }
        String catalogName = fullTableName.split("\\" + TABLE_DELIMITER)[0];
        String database = fullTableName.split("\\" + TABLE_DELIMITER)[1];
        String tableName = fullTableName.split("\\" + TABLE_DELIMITER)[2];

        ObjectPath objectPath = new ObjectPath(database, tableName);
        CatalogBaseTable table = getCatalog(catalogName, tableEnv).getTable(objectPath);
        // The unresolved schema keeps computed columns as expressions, which processColumnType
        // reports in place of a type.
        Schema schema = table.getUnresolvedSchema();

        LOGGER.debug("table.schema: {}", schema);

        List<String> primaryKeyList = new ArrayList<>();
        // Stays empty when there is no primary key, so every column is then marked as not part of
        // one.
        schema.getPrimaryKey().ifPresent(pk -> primaryKeyList.addAll(pk.getColumnNames()));

        // Maps each watermarked column to its expression text; Collectors.toMap throws
        // IllegalStateException if two specs name the same column.
        Map<String, String> watermarkMap =
                schema.getWatermarkSpecs().stream()
                        .collect(
                                Collectors.toMap(
                                        Schema.UnresolvedWatermarkSpec::getColumnName,
                                        entry -> entry.getWatermarkExpression().toString()));

        // Columns without a comment or watermark get an empty string rather than null.
        List<ColumnInfo> columnList =
                schema.getColumns().stream()
                        .map(
                                column ->
                                        new ColumnInfo()
                                                .setColumnName(column.getName())
                                                .setColumnType(processColumnType(column))
                                                .setComment(column.getComment().orElse(""))
                                                .setPrimaryKey(
                                                        primaryKeyList.contains(column.getName()))
                                                .setWatermark(
                                                        watermarkMap.getOrDefault(
                                                                column.getName(), "")))
                        .collect(Collectors.toList());

        Map<String, String> hiddenWithOptions = hiddenSensitiveWithOptions(table.getOptions());

        // The table name field receives the full three-part name, not the short table name split
        // out above.
        return new TableInfo()
                .setCatalogName(catalogName)
                .setDatabaseName(database)
                .setTableName(fullTableName)
                .setComment(table.getComment())
                .setColumnList(columnList)
                .setPropertiesMap(hiddenWithOptions);
    }

    /**
     * A key matches when it contains a listed word, ignoring case; "PASSWORD" matches, and so
     * does a key such as "ssl.keystore.password".
     */
    private static boolean isSensitive(String content) {
        for (String sensitiveWord : SENSITIVE_WORDS) {
            if (StringUtils.containsIgnoreCase(content, sensitiveWord)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty options map yields an empty map; otherwise every key is kept and only
     * sensitive values are masked, so "properties.sasl.jaas.config" maps to "******" while a key
     * such as "topic" keeps its value.
     */
    private static Map<String, String> hiddenSensitiveWithOptions(Map<String, String> withOptions) {
        HashMap<String, String> result = new HashMap<>();
        if (MapUtils.isNotEmpty(withOptions)) {
            for (Map.Entry<String, String> keyValuePair : withOptions.entrySet()) {
                if (isSensitive(keyValuePair.getKey())) {
                    result.put(keyValuePair.getKey(), HIDDEN_CONTENT);
                } else {
                    result.put(keyValuePair.getKey(), keyValuePair.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Computed columns report their expression instead of a type. For physical columns every "NOT
     * NULL" is removed, so "INT NOT NULL" becomes "INT", and trim only clears the ends of the
     * string. Metadata columns keep their full type string, and any other column kind becomes
     * "unknown".
     */
    private static String processColumnType(Schema.UnresolvedColumn column) {
        if (column instanceof Schema.UnresolvedComputedColumn) {
            return ((Schema.UnresolvedComputedColumn) column).getExpression().asSummaryString();
        } else if (column instanceof Schema.UnresolvedPhysicalColumn) {
            return ((Schema.UnresolvedPhysicalColumn) column)
                    .getDataType()
                    .toString()
                    .replace("NOT NULL", "")
                    .trim();
        } else if (column instanceof Schema.UnresolvedMetadataColumn) {
            return ((Schema.UnresolvedMetadataColumn) column).getDataType().toString();
        } else {
            return "unknown";
        }
    }

    /**
     * Fails with ValidationException when the environment has no catalog by that name.
     */
    private static Catalog getCatalog(String catalogName, TableEnvironment tableEnv) {
        return tableEnv.getCatalog(catalogName)
                .orElseThrow(
                        () ->
                                new ValidationException(
                                        String.format("Catalog %s does not exist.", catalogName)));
    }

    private void buildFiledLineageResult(
            LineageInfoImpl lineageInfo,
            String sinkTable,
            RelNode optRelNode,
            TableEnvironment tableEnv)
            throws Exception {

        // target table
        List<Column> targetColumnList = tableEnv.from(sinkTable).getResolvedSchema().getColumns();

        validateSchema(sinkTable, optRelNode, targetColumnList);

        // Column origins also pass through watermark assigners and lookup joins.
        RelMetadataQuery metadataQuery = LineageColumnOrigins.metadataQuery();

        // The sink node is re-read and overwritten on every call, unlike source nodes, which are
        // looked up only when absent.
        TableInfo sinkTableInfo = getTable(sinkTable, tableEnv);
        lineageInfo.getNodes().put(sinkTable, sinkTableInfo);

        // queryIndex counts query output fields and advances only on persisted sink columns, so
        // query field i pairs with the i-th persisted column. For sink columns (id, ts AS
        // PROCTIME(), name), id reads field 0, ts is skipped and name reads field 1.
        int queryIndex = 0;
        for (int index = 0; index < targetColumnList.size(); index++) {
            Column targetColumn = targetColumnList.get(index);

            // check target column is persisted or not
            if (targetColumn.isPersisted()) {
                // get the origin columns of this target column
                Set<RelColumnOrigin> relColumnOriginSet =
                        metadataQuery.getColumnOrigins(optRelNode, queryIndex++);
                // A null or empty origin set, as for a literal, adds nothing for this target
                // column; an expression over two source columns yields two origins and so two
                // column edges.
                if (CollectionUtils.isNotEmpty(relColumnOriginSet)) {
                    for (RelColumnOrigin rco : relColumnOriginSet) {

                        RelOptTable table = rco.getOriginTable();
                        // Joining the qualified name, for example [cat, db, orders] into
                        // "cat.db.orders", gives the same three-part form that getTable splits.
                        String sourceTable = String.join(TABLE_DELIMITER, table.getQualifiedName());

                        if (!lineageInfo.getNodes().containsKey(sourceTable)) {
                            TableInfo sourceTableInfo = getTable(sourceTable, tableEnv);
                            lineageInfo.getNodes().put(sourceTable, sourceTableInfo);
                        }

                        // set table Lineage
                        TableLineageInfo tableLineageInfo = new TableLineageInfo();
                        tableLineageInfo.setTableSource(sourceTable);
                        tableLineageInfo.setTableDestination(sinkTable);
                        // The table edge is added once per origin; duplicates are dropped by
                        // addTableLineageInfo.
                        lineageInfo.addTableLineageInfo(tableLineageInfo);

                        // source table column name
                        int ordinal = rco.getOriginColumnOrdinal();
                        // The origin table is cast to TableSourceTable, so any other table kind
                        // throws ClassCastException here. The ordinal indexes the source's full
                        // resolved column list.
                        List<String> fieldNames =
                                ((TableSourceTable) table)
                                        .contextResolvedTable()
                                        .getResolvedSchema()
                                        .getColumnNames();
                        String sourceColumn = fieldNames.get(ordinal);

                        // set field Lineage
                        ColumnLineageInfo columnLineageInfo = new ColumnLineageInfo();
                        columnLineageInfo.setTableSource(sourceTable);
                        columnLineageInfo.setTableDestination(sinkTable);
                        columnLineageInfo.setColumnSource(sourceColumn);
                        columnLineageInfo.setColumnDestination(targetColumn.getName());
                        // Equal edges from repeated origins or earlier calls are dropped by
                        // addColumnLineageInfo.
                        lineageInfo.addColumnLineageInfo(columnLineageInfo);

                        LOGGER.debug(
                                "----------------------------------------------------------");
                        LOGGER.debug("Source table: {}", sourceTable);
                        LOGGER.debug("Source column: {}", sourceColumn);
                        LOGGER.debug("Target table: {}", sinkTable);
                        LOGGER.debug("Target column: {}", targetColumn.getName());
                    }
                }
            }
        }
    }

    /**
     * Compares only counts, query output fields against persisted sink columns: 3 query fields
     * against a sink with 2 persisted columns throws ValidationException. Names and types are not
     * compared.
     */
    private static void validateSchema(
            String sinkTable, RelNode relNode, List<Column> sinkFieldList) {

        List<String> queryFieldList = relNode.getRowType().getFieldNames();

        int sinkFieldCount = 0;
        for (Column sinkColumn : sinkFieldList) {
            if (sinkColumn.isPersisted()) {
                sinkFieldCount += 1;
            }
        }

        if (queryFieldList.size() != sinkFieldCount) {
            throw new ValidationException(
                    String.format(
                            "Column types of query result and sink for %s do not match.\n"
                                    + "Query schema: %s\n"
                                    + "Sink schema:  %s",
                            sinkTable, queryFieldList, sinkFieldList));
        }
    }

    /**
     * Creates the target table of a CreateTableASOperation and converts it to a sink modify
     * operation; other operations are returned unchanged.
     */
    private static Operation prePocessCreateTableAsOperation(
            Operation operation, TableEnvironmentImpl tableEnv) {
        if (operation instanceof CreateTableASOperation) {
            CreateTableASOperation ctasOperation = (CreateTableASOperation) operation;
            CreateTableOperation createTableOperation = ctasOperation.getCreateTableOperation();

            // The target table is created as a side effect of lineage analysis, before conversion,
            // so that tableEnv.from can later resolve the sink by name.
            if (createTableOperation.isTemporary()) {
                tableEnv.getCatalogManager()
                        .createTemporaryTable(
                                createTableOperation.getCatalogTable(),
                                createTableOperation.getTableIdentifier(),
                                createTableOperation.isIgnoreIfExists());
            } else {
                tableEnv.getCatalogManager()
                        .createTable(
                                createTableOperation.getCatalogTable(),
                                createTableOperation.getTableIdentifier(),
                                createTableOperation.isIgnoreIfExists());
            }

            // The returned insert is what analyzeLineage then checks and analyses.
            return ctasOperation.toSinkModifyOperation(tableEnv.getCatalogManager());
        }
        return operation;
    }
}
