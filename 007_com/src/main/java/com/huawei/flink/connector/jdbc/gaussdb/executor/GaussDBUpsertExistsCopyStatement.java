/*
 * Writes buffered Flink rows to a GaussDB table so that new keys are inserted and keys already in
 * the table are left untouched. prepareStatements must run first: it creates a per-connection
 * temporary table shaped after the target and builds the COPY, truncate, merge and delete
 * statements. Rows collect in keyToRows keyed by primary key. executeBatch sends DELETE rows
 * through the delete batch and serialises all others into copyBuffer, which is COPYed into the
 * temp table, inserted into the target only where the key is absent, and then truncated.
 * closeStatements drops the temp table.
 */
package com.huawei.flink.connector.jdbc.gaussdb.executor;

import com.huawei.flink.connector.jdbc.gaussdb.dialect.GaussDBDialect;
import com.huawei.flink.connector.jdbc.gaussdb.utils.GaussDBUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.flink.connector.jdbc.core.database.dialect.JdbcDialectConverter;
import org.apache.flink.connector.jdbc.internal.executor.JdbcBatchStatementExecutor;
import org.apache.flink.connector.jdbc.statement.FieldNamedPreparedStatement;
import org.apache.flink.connector.jdbc.statement.StatementFactory;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.core.JsonProcessingException;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.flink.shaded.jackson2.com.fasterxml.jackson.databind.ObjectReader;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.types.RowKind;
import org.postgresql.core.BaseConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * insert ignore mode statement.
 */
public class GaussDBUpsertExistsCopyStatement implements JdbcBatchStatementExecutor<RowData> {
    private static final Logger LOG = LoggerFactory.getLogger(GaussDBUpsertExistsCopyStatement.class);
    /**
     * Column separator inside each COPY line; the same DELIMITER string is passed to the COPY
     * statement builder so the server splits on this character.
     */
    private static final char DELIMITER_CHAR = 0x1e;
    private static final char EOL_CHAR = '\n';
    private static final String DELIMITER = String.valueOf(DELIMITER_CHAR);
    private static final String EOL = String.valueOf(EOL_CHAR);
    /**
     * Aliases given to the min/max query in executeMerge and read back from its result set by
     * these names.
     */
    private static final String MIN_COLUMN = "min";
    private static final String MAX_COLUMN = "max";

    private final String tableName;
    private final GaussDBDialect dialect;
    private final String[] keyFields;
    private final String[] fieldNames;
    /**
     * Positions in fieldNames whose value is a JSON object whose entries are spread into
     * individual columns rather than stored under the field's own name.
     */
    private final ArrayList<Integer> jsonMapFieldsIndex;
    /**
     * When non-null, the merge's NOT EXISTS probe is limited to the min..max range of this column
     * in the current temp table.
     */
    private final String mergeFilterKey;
    private final boolean isEscapeStrValue;
    private final RowData.FieldGetter[] fieldGetters;
    private transient long convertDuration;
    private transient long appendDuration;
    private transient long lastExecuteBatchTime;
    /**
     * Primary key to the latest copied row; a later row with an equal key replaces the earlier
     * one, so each key is written once per batch.
     */
    private transient Map<RowData, RowData> keyToRows;
    private transient BaseConnection baseConn;
    private transient String tempTableName;
    private transient ArrayList<String> tableColumnsList;
    /**
     * Case-insensitive so JSON keys and field names match the temp table's column names whatever
     * their case; reused for every row and cleared after each.
     */
    private transient CaseInsensitiveMap rowMap;
    private transient String copySql;
    private transient String mergeSql;
    private transient String truncateSql;
    private transient PreparedStatement mergeStatement;

    private final transient ObjectReader jacksonReader;
    private final transient StringBuilder copyBuffer;
    private final Function<RowData, RowData> keyExtractor;
    private final Function<RowData, RowData> rowDataCopy;
    /**
     * Captured on the constructing thread and used only in log text.
     */
    private final long threadId = Thread.currentThread().getId();
    private FieldNamedPreparedStatement deleteStatement;
    private final StatementFactory deleteFactory;
    private final JdbcDialectConverter deleteSetter;

    /**
     * Getter i reads position i with logicalTypes[i]. convertRowToHashMap indexes fieldGetters and
     * fieldNames up to the row's arity, so both arrays must be at least that long.
     */
    public GaussDBUpsertExistsCopyStatement(GaussDBDialect dialect, StatementFactory deleteFactory,
                                            JdbcDialectConverter deleteSetter, String tableName, String[] keyFields,
                                            String[] fieldNames, String[] jsonMapFields, String mergeFilterKey,
                                            boolean isEscapeStrValue, Function<RowData, RowData> keyExtractor,
                                            Function<RowData, RowData> rowDataCopy, LogicalType[] logicalTypes) {
        this.dialect = dialect;
        this.copyBuffer = new StringBuilder();
        this.tableName = tableName;
        this.keyFields = keyFields;
        this.fieldNames = fieldNames;
        jsonMapFieldsIndex = getJsonMapFieldsIndex(fieldNames, jsonMapFields);
        this.mergeFilterKey = mergeFilterKey;
        this.jacksonReader = new ObjectMapper().readerFor(Map.class);
        this.isEscapeStrValue = isEscapeStrValue;
        this.keyExtractor = keyExtractor;
        this.rowDataCopy = rowDataCopy;
        this.deleteSetter = deleteSetter;
        this.deleteFactory = deleteFactory;
        this.fieldGetters = new RowData.FieldGetter[logicalTypes.length];
        for (int i = 0; i < logicalTypes.length; i++) {
            this.fieldGetters[i] = RowData.createFieldGetter(logicalTypes[i], i);
        }
    }

    @Override
    public void prepareStatements(Connection connection) throws SQLException {
        // The connector re-prepares the executor before each retry of a failed flush: the buffered rows stay.
        if (keyToRows == null) {
            keyToRows = new HashMap<>();
        }
        // The cast requires a PostgreSQL-driver connection; executeMerge relies on its
        // execSQLQuery.
        baseConn = (BaseConnection) connection;
        deleteStatement = deleteFactory.createStatement(baseConn);
        // A fresh temp table is created on every prepare, including retries, so its name must not
        // collide with one from an earlier prepare.
        tempTableName = getTempTableName(tableName);
        GaussDBUtil.executeSql(baseConn, dialect.createTempTable(tableName, tempTableName), LOG);
        // Columns read back from the temp table fix both the COPY column order and the merge's
        // insert column list.
        tableColumnsList = dialect.getTableColumnsList(baseConn, tempTableName);
        // Session settings issued once per prepared connection; they stay in effect for every
        // merge later run on it.
        setGucParameter(baseConn);
        // Sized so the column count fits under the 0.75 load factor without rehashing, e.g. 10
        // columns gives 10 / 0.75 + 1 = 14.
        int initialCapacity = (int) (tableColumnsList.size() / 0.75 + 1);
        copySql = dialect.getCopyFromStdinStatement(tempTableName, DELIMITER, tableColumnsList);
        truncateSql = dialect.getTruncateTableStatement(tempTableName);
        mergeSql = mergeIntoDest(tableName, tempTableName, tableColumnsList);
        mergeStatement = connection.prepareStatement(mergeSql);
        rowMap = new CaseInsensitiveMap(initialCapacity);
    }

    /**
     * A DELETE followed by an INSERT for the same key leaves only the INSERT, because the map
     * keeps the last value per key.
     */
    @Override
    public void addToBatch(RowData record) {
        keyToRows.put(keyExtractor.apply(record), rowDataCopy.apply(record));
    }

    @Override
    public void executeBatch() throws SQLException {
        LOG.debug("[between two execute batch] threadId:" + threadId + " wait data duration: "
                + (System.currentTimeMillis() - lastExecuteBatchTime) + "ms"
                + "  accumulate size:" + keyToRows.size());
        // An empty buffer runs no SQL, but lastExecuteBatchTime is still reset for the wait-time
        // log.
        if (keyToRows.size() > 0) {
            try {
                long startTime = System.currentTimeMillis();
                convertDuration = 0L;
                appendDuration = 0;
                for (Map.Entry<RowData, RowData> entry : keyToRows.entrySet()) {
                    RowData pk = entry.getKey();
                    RowData row = entry.getValue();
                    // Deletes need only the key; every other row kind, including update rows, goes
                    // through the COPY path.
                    if (row.getRowKind() == RowKind.DELETE) {
                        deleteSetter.toExternal(pk, deleteStatement);
                        deleteStatement.addBatch();
                        continue;
                    }
                    processOneRowInBatch(pk, row);
                }
                long endTime = System.currentTimeMillis();
                LOG.debug("[Add rows in batch duration] threadId:" + threadId + " Generate batch: "
                        + (endTime - startTime) + "ms. convertDuration: " + convertDuration
                        + " appendDuration: " + appendDuration);
                // Inserts run before deletes. This cannot conflict within a batch because each key
                // appears only once in keyToRows.
                internalExecuteBatch();
                deleteStatement.executeBatch();
                // Cleared only after both steps succeed, so on an exception the rows remain for
                // the retry described in prepareStatements.
                keyToRows.clear();
            } catch (IOException io) {
                // JSON parse failures are IOExceptions and surface here as SQLException.
                throw new SQLException(io.getMessage(), io);
            }
        }
        lastExecuteBatchTime = System.currentTimeMillis();
    }

    @Override
    public void closeStatements() throws SQLException {
        if (deleteStatement != null) {
            deleteStatement.close();
            deleteStatement = null;
        }
        // The finally block still clears the buffer and closes the merge statement if dropping the
        // temp table fails.
        try {
            GaussDBUtil.executeSql(baseConn, dialect.getDropTableStatement(tempTableName), LOG);
        } finally {
            copyBuffer.setLength(0);
            if (mergeStatement != null) {
                mergeStatement.close();
                mergeStatement = null;
            }
        }
    }

    void convertRowToHashMap(RowData row) throws JsonProcessingException {
        for (int i = 0; i < row.getArity(); i++) {
            Object objectFromRowData = fieldGetters[i].getFieldOrNull(row);
            // Null values become the text "null" and, like empty strings, add no columns.
            // Otherwise every JSON entry is copied into rowMap and may overwrite, or be
            // overwritten by, other fields in position order. For example {"A":1} makes column a
            // read 1.
            if (jsonMapFieldsIndex.contains(i)) {
                String rowValue = String.valueOf(objectFromRowData);
                if (rowValue.length() > 0 && !rowValue.equals("null")) {
                    Map<Object, Object> jsonMap = jacksonReader.readValue(rowValue);
                    rowMap.putAll(jsonMap);
                }
            } else {
                rowMap.put(fieldNames[i], objectFromRowData);
            }
        }
    }

    void buildCopyBuffer() {
        // Every temp-table column is written in list order, so each line has exactly as many
        // fields as the COPY statement expects.
        for (String fieldName : tableColumnsList) {
            String rowValue =  String.valueOf(rowMap.get(fieldName));
            // The exps column has its first and last characters dropped and '#' turned into ',',
            // then it is wrapped in braces, e.g. "[x#y]" becomes "{x,y}". An empty or null value
            // leaves the field empty.
            if (fieldName.equals("exps")) {
                if (rowValue.length() > 0 && !rowValue.equals("null")) {
                    copyBuffer.append("{");
                    copyBuffer.append(rowValue.substring(1, rowValue.length() - 1).replaceAll("#", ","));
                    copyBuffer.append("}");
                }
            } else {
                if (isEscapeStrValue) {
                    copyBuffer.append(GaussDBUtil.escapeJava(rowValue));
                } else {
                    copyBuffer.append(rowValue);
                }
            }
            copyBuffer.append(DELIMITER);
        }
        // Removes the delimiter written after the last column, so N columns give N-1 separators
        // before the newline.
        copyBuffer.setLength(copyBuffer.length() - 1);
        copyBuffer.append(EOL);
    }

    private ArrayList<Integer> getJsonMapFieldsIndex(String[] fieldNames, String[] jsonMapFields) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < fieldNames.length; i++) {
            // A null jsonMapFields gives an empty list. Matching is exact and case-sensitive.
            if (jsonMapFields != null && Arrays.asList(jsonMapFields).contains(fieldNames[i])) {
                result.add(i);
            }
        }
        return result;
    }

    void processOneRowInBatch(RowData pk, RowData row) throws JsonProcessingException {
        long startTime = System.currentTimeMillis();
        convertRowToHashMap(row);
        convertDuration += (System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        buildCopyBuffer();
        appendDuration += (System.currentTimeMillis() - startTime);
        // Without this clear, a JSON key from an earlier row that is absent in this row would be
        // carried into this row's COPY line.
        rowMap.clear();
    }

    void internalExecuteBatch() throws SQLException {
        long startTime = System.currentTimeMillis();
        // With autocommit on, the COPY, merge and truncate each commit separately.
        if (!baseConn.getAutoCommit()) {
            baseConn.setAutoCommit(true);
        }
        try {
            GaussDBUtil.executeCopyIn(baseConn, copySql, copyBuffer, LOG);
        } catch (IOException io) {
            throw new SQLException(io.getMessage(), io);
        } finally {
            // Cleared even on failure so that a retry, which rebuilds the text from keyToRows,
            // does not send the lines twice.
            copyBuffer.setLength(0);
        }
        executeMerge(baseConn, mergeStatement);
        // Emptying the temp table after the merge keeps the next batch from re-inserting these
        // rows.
        GaussDBUtil.executeSql(baseConn, truncateSql, LOG);
        LOG.debug("[Execute batch duration] threadId:" + Thread.currentThread().getId()
                + " internalExecuteBatch: " + (System.currentTimeMillis() - startTime) + "ms.");
    }

    private void setGucParameter(BaseConnection connection) throws SQLException {
        GaussDBUtil.executeSql(connection, "set enable_mergejoin=off", LOG);
        GaussDBUtil.executeSql(connection, "set enable_nestloop=off", LOG);
        GaussDBUtil.executeSql(connection, "set enable_force_vector_engine=on", LOG);
        GaussDBUtil.executeSql(connection, "set query_dop=1", LOG);
    }

    private String getTempTableName(String tableName) {
        Random random = new Random();
        String uuid = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
        // Dots are replaced so a schema-qualified name becomes one identifier, e.g. "s.t" gives
        // "s_t_<uuid hex>_<random int>".
        return tableName.replace(".", "_") + "_" + uuid + "_" + random.nextInt(Integer.MAX_VALUE);
    }

    private int executeMerge(BaseConnection connection, PreparedStatement mergeStatement) throws SQLException {
        String queryMinMaxStatement = "";
        try {
            long startTime = System.currentTimeMillis();
            if (mergeFilterKey != null) {
                queryMinMaxStatement = "SELECT min(" + mergeFilterKey + ") " + MIN_COLUMN
                        + ", max(" + mergeFilterKey + ") " + MAX_COLUMN + " FROM " + tempTableName;
                ResultSet minMaxResult = connection.execSQLQuery(queryMinMaxStatement);
                // The aggregate query yields one row, and its bounds fill the two placeholders
                // that mergeIntoDest appended.
                while (minMaxResult.next()) {
                    mergeStatement.setObject(1, minMaxResult.getObject(MIN_COLUMN));
                    mergeStatement.setObject(2, minMaxResult.getObject(MAX_COLUMN));
                }
                minMaxResult.close();
            }
            // Rows whose key already exists in the target are skipped, not updated.
            int insertCount = mergeStatement.executeUpdate();
            long endTime = System.currentTimeMillis();
            LOG.debug("[Execute SQL duration] threadId:" + Thread.currentThread().getId()
                    + " statement: " + mergeSql + " duration: " + (endTime - startTime) + "ms.");
            return insertCount;
        } catch (SQLException e) {
            LOG.warn("[Execute SQL failed]: " + e.getMessage());
            throw e;
        }
    }

    private String mergeIntoDest(String destTableName, String tempTableName, ArrayList<String> tableColumnsList) {
        String srcTempTableAlias = "src_temp_table_alias";
        // Key names are lowercased before quoting, while the insert columns below are quoted
        // exactly as the temp table reports them.
        String fieldExpressions = Arrays.stream(keyFields)
                .map(f -> srcTempTableAlias + "." + dialect.quoteIdentifier(f.toLowerCase()) + "="
                        + destTableName + "." + dialect.quoteIdentifier(f.toLowerCase()))
                .collect(Collectors.joining(" and "));
        String partitionByFields = Arrays.stream(keyFields)
                .map(f -> tempTableName + "." + dialect.quoteIdentifier(f.toLowerCase()))
                .collect(Collectors.joining(", "));
        String insertFields = tableColumnsList.stream()
                .map(dialect::quoteIdentifier)
                .collect(Collectors.joining(", "));
        String insertValues = tableColumnsList.stream()
                .map(f -> srcTempTableAlias + "." + dialect.quoteIdentifier(f))
                .collect(Collectors.joining(", "));
        String minMaxExpr = "";
        if (mergeFilterKey != null) {
            // The filter key is unqualified, so inside the subquery it resolves to the destination
            // table's column.
            minMaxExpr = " and " + mergeFilterKey + " >= ? and " + mergeFilterKey + " <= ?";
        }
        // row_number over the key columns keeps one temp row per key (rownum=1), even if the temp
        // table holds several. For key id and columns id,v this gives: insert into t(id, v) select
        // alias.id, alias.v from (ranked temp) alias where alias.rownum=1 and not exists (select 1
        // from t where alias.id=t.id).
        return "insert into " + destTableName + "(" + insertFields + ")  select "
                + insertValues + " from (select row_number() over(partition by " + partitionByFields
                + " order by " + partitionByFields + ") as rownum,* from " + tempTableName + ") "
                + srcTempTableAlias + " where " + srcTempTableAlias + ".rownum=1 and not exists " +
                "(select 1 from " + destTableName + " where " + fieldExpressions + minMaxExpr + ")";
    }
}
