/*
 * Buffers upsert rows and writes them in one multi-row statement in which each row's column list
 * comes from its non-null fields. addToBatch keeps each row together with the field names to write
 * for it, in two index-aligned lists. executeBatch asks the dialect for SQL built from those
 * per-row lists, prepares a new statement for that batch, binds every row, executes it and then
 * clears both lists. prepareStatements must be called first, since it only stores the connection
 * that executeBatch uses.
 */
package org.apache.flink.connector.jdbc.internal.executor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.flink.connector.jdbc.core.database.dialect.JdbcDialect;
import org.apache.flink.connector.jdbc.core.database.dialect.JdbcDialectConverter;
import org.apache.flink.connector.jdbc.statement.FieldNamedPreparedStatement;
import org.apache.flink.table.data.RowData;
import org.apache.flink.util.Preconditions;

public class TableIgnoreNullValueUpsertStatementExecutor implements JdbcBatchStatementExecutor<RowData> {
    private final JdbcDialect dialect;
    private final String tableName;
    private final String[] fieldNames;
    private final String[] pkNames;

    private final List<RowData> batchRows = new ArrayList<>();
    /**
     * One entry per buffered row, at the same index as the row in batchRows; executeBatch relies
     * on the two lists staying the same length.
     */
    private final List<String[]> nonNullFieldNamesInRowData = new ArrayList<>();

    private final JdbcDialectConverter upsertSetter;
    private final String upsertSql;

    private Connection connection;
    private FieldNamedPreparedStatement fieldNamedPreparedStatement = null;

    public TableIgnoreNullValueUpsertStatementExecutor(JdbcDialect dialect,
        String tableName,
        String[] pkNames,
        String[] fieldNames,
        JdbcDialectConverter upsertSetter) {
        this.dialect = dialect;
        this.tableName = tableName;
        this.pkNames = pkNames;
        this.fieldNames = fieldNames;
        this.upsertSetter = Preconditions.checkNotNull(upsertSetter);
        // Single-row upsert over all fields, built once; Optional.get throws
        // NoSuchElementException here if the dialect offers no upsert statement.
        this.upsertSql = dialect.getUpsertStatement(tableName, fieldNames, pkNames).get();
    }

    @Override
    public void prepareStatements(Connection connection) throws SQLException {
        this.connection = connection;
    }

    @Override
    public void addToBatch(RowData record) throws SQLException {
        batchRows.add(record);
        parseNullValue(record);
    }

    // Records the field names to write for this row; all fields if none or every one is null.
    private void parseNullValue (RowData record) {
        // getNullValues gives the positions of null fields; for fields [id, name, age] and nulls
        // {2}, the row's list becomes [id, name].
        Set<Integer> nullValues = upsertSetter.getNullValues(record);
        if (nullValues == null || nullValues.isEmpty()) {
            nonNullFieldNamesInRowData.add(fieldNames);
            return;
        }

        List<String> nonNullFieldNames = new ArrayList<>();
        for (int index = 0; index < fieldNames.length; index++) {
            if (!nullValues.contains(index)) {
                nonNullFieldNames.add(fieldNames[index]);
            }
        }

        // If every field was null, the full field list is kept instead of an empty one.
        if (nonNullFieldNames.isEmpty()) {
            nonNullFieldNamesInRowData.add(fieldNames);
            return;
        }

        nonNullFieldNamesInRowData.add(nonNullFieldNames.toArray(new String[0]));
    }

    @Override
    public void executeBatch() throws SQLException {
        try {
            if (batchRows.isEmpty()) {
                return;
            }

            // The SQL depends on this batch's per-row field lists, so it is rebuilt and the
            // statement re-prepared for each batch.
            String upsertMultiSql = dialect.getUpsertStatement4IgnoreNullValue(tableName, fieldNames, pkNames, nonNullFieldNamesInRowData).get();

            if (fieldNamedPreparedStatement != null) {
                closeTmpPreparedStatement();
            }

            fieldNamedPreparedStatement = FieldNamedPreparedStatement.prepareStatement4IgnoreNullValueWhenUpsert(
                connection, upsertSql, upsertMultiSql, fieldNames, nonNullFieldNamesInRowData.size());

            for (int i = 0; i < batchRows.size(); i++) {
                // Each row's parameters start at i times its arity, so with four fields the third
                // row (i = 2) starts at 8.
                upsertSetter.toExternal(batchRows.get(i), i * batchRows.get(i).getArity(), fieldNamedPreparedStatement);
            }
            fieldNamedPreparedStatement.execute();
        } finally {
            // Buffers are cleared and the statement closed even when execution throws, so rows of
            // a failed batch are not retried by this executor.
            batchRows.clear();
            nonNullFieldNamesInRowData.clear();

            closeTmpPreparedStatement();
        }
    }

    private void closeTmpPreparedStatement() throws SQLException {
        if (fieldNamedPreparedStatement != null) {
            fieldNamedPreparedStatement.close();
            fieldNamedPreparedStatement = null;
        }
    }

    @Override
    public void closeStatements() throws SQLException {
        // Only the per-batch statement is closed; the connection stored by prepareStatements is
        // left open.
        closeTmpPreparedStatement();
    }
}
