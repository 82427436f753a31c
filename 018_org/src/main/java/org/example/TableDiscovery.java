/*
 * Finds tables whose comment holds the is_document=1 marker by querying information_schema over
 * JDBC, and returns schema-qualified names for the CDC source's table list.
 */
package org.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TableDiscovery {

    public static List<String> discoverTablesWithDocumentComment(String host, int port, String username, String password) throws SQLException {
        List<String> tableList = new ArrayList<>();
        String jdbcUrl = String.format("jdbc:mysql://%s:%d/information_schema", host, port);

        try (Connection conn = DriverManager.getConnection(jdbcUrl, username, password)) {
            // LIKE with wildcards on both sides matches the marker anywhere in the comment, so
            // "a;is_document=1;b" qualifies.
            String sql = "SELECT CONCAT(t.TABLE_SCHEMA, '.', t.TABLE_NAME) AS fullTableName FROM information_schema.TABLES t WHERE t.TABLE_COMMENT LIKE '%is_document=1%'";

            try (PreparedStatement stmt = conn.prepareStatement(sql);
                 ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String fullTableName = rs.getString("fullTableName");
                    tableList.add(fullTableName);
                }
            }
        }
        // Empty when no table matches; the caller treats that as an error.
        return tableList;
    }
}
