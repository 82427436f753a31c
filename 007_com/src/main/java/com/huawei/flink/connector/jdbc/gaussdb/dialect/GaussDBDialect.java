package com.huawei.flink.connector.jdbc.gaussdb.dialect;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.connector.jdbc.postgres.database.dialect.PostgresDialect;
import org.postgresql.core.BaseConnection;

/**
 * PostgreSQL-protocol dialect of GaussDB, with the statements of the insert-ignore COPY path: a temp table beside the
 * target, COPY into it, truncate and drop.
 */
public class GaussDBDialect extends PostgresDialect {
    private static final long serialVersionUID = 1L;

    /**
     * A temporary table with the columns of the target table.
     */
    public String createTempTable(String tableName, String tempTableName) {
        return "CREATE TEMPORARY TABLE " + tempTableName + " (LIKE " + tableName + ")";
    }

    /**
     * Column names of the table, in table order.
     */
    public ArrayList<String> getTableColumnsList(BaseConnection connection, String tableName) throws SQLException {
        ArrayList<String> columns = new ArrayList<>();
        try (Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0")) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                columns.add(metaData.getColumnName(i));
            }
        }
        return columns;
    }

    /**
     * Text COPY from STDIN. The copy buffer writes a null value as the text "null".
     */
    public String getCopyFromStdinStatement(String tableName, String delimiter, List<String> columns) {
        String columnList = columns.stream().map(this::quoteIdentifier).collect(Collectors.joining(", "));
        return "COPY " + tableName + " (" + columnList + ") FROM STDIN DELIMITER E'\\x"
                + String.format("%02x", (int) delimiter.charAt(0)) + "' NULL 'null'";
    }

    public String getTruncateTableStatement(String tableName) {
        return "TRUNCATE TABLE " + tableName;
    }

    public String getDropTableStatement(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
