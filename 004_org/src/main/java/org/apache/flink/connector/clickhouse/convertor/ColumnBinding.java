/*
 * Holds one target column as an immutable, serializable pair of name and type text. Equality and
 * hashing cover both fields, and toString gives the name, a space and the type.
 */
package org.apache.flink.connector.clickhouse.convertor;

import java.io.Serializable;
import java.util.Objects;

/** One column of the target table: its name and its ClickHouse type name (e.g. {@code Nullable(String)}). */
public class ColumnBinding implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String columnName;
    private final String clickHouseType;

    public ColumnBinding(String columnName, String clickHouseType) {
        this.columnName = columnName;
        this.clickHouseType = clickHouseType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getClickHouseType() {
        return clickHouseType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColumnBinding)) {
            return false;
        }
        ColumnBinding that = (ColumnBinding) o;
        // Objects.equals lets two bindings with null fields compare equal.
        return Objects.equals(columnName, that.columnName)
                && Objects.equals(clickHouseType, that.clickHouseType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, clickHouseType);
    }

    @Override
    public String toString() {
        // For example, user_id with UInt64 prints as "user_id UInt64", which is the form lists of
        // bindings show.
        return columnName + " " + clickHouseType;
    }
}
