/*
 * Mutable holder for one column of a lineage node: its name, type text, comment, primary-key flag
 * and watermark. Each setter returns the same instance so calls can be chained while a node's
 * column list is built.
 */
package org.apache.flink.table.planner.lineage;

/** A column of a lineage node. */
public class ColumnInfo {

    private String columnName;
    /**
     * Type as text; in the lineage tests a key column declared INT NOT NULL shows as INT.
     */
    private String columnType;
    private String comment;
    /**
     * False until set, as for any boolean field.
     */
    private boolean primaryKey;
    /**
     * Null for a column without a watermark unless a setter fills it.
     */
    private String watermark;

    public String getColumnName() {
        return columnName;
    }

    public ColumnInfo setColumnName(String columnName) {
        this.columnName = columnName;
        return this;
    }

    public String getColumnType() {
        return columnType;
    }

    public ColumnInfo setColumnType(String columnType) {
        this.columnType = columnType;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public ColumnInfo setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public ColumnInfo setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    public String getWatermark() {
        return watermark;
    }

    public ColumnInfo setWatermark(String watermark) {
        this.watermark = watermark;
        return this;
    }
}
