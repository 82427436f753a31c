/*
 * Mutable lineage node for one catalog table. It holds the three name parts, a comment, the
 * columns and the table options, and is filled by setters that each return this instance so they
 * chain. Every field stays null until it is set.
 */
package org.apache.flink.table.planner.lineage;

import java.util.List;
import java.util.Map;

/** A lineage node: a catalog table with its columns and (masked) options. */
public class TableInfo {

    private String catalogName;
    private String databaseName;
    /**
     * Only the table's own name; the lineage tests key nodes by catalog, database and table joined
     * with dots.
     */
    private String tableName;
    private String comment;
    /**
     * Stored by reference, so later changes to the caller's list show through getColumnList.
     */
    private List<ColumnInfo> columnList;
    /**
     * The table's WITH options; in the lineage tests, values under keys containing "password" read
     * "******" while others, such as the user name, keep their value.
     */
    private Map<String, String> propertiesMap;

    public String getCatalogName() {
        return catalogName;
    }

    public TableInfo setCatalogName(String catalogName) {
        this.catalogName = catalogName;
        return this;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public TableInfo setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public TableInfo setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public TableInfo setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public List<ColumnInfo> getColumnList() {
        return columnList;
    }

    public TableInfo setColumnList(List<ColumnInfo> columnList) {
        this.columnList = columnList;
        return this;
    }

    public Map<String, String> getPropertiesMap() {
        return propertiesMap;
    }

    public TableInfo setPropertiesMap(Map<String, String> propertiesMap) {
        this.propertiesMap = propertiesMap;
        return this;
    }
}
