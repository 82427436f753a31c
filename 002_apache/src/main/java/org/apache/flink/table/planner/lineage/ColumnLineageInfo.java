/*
 * Describes one column-level lineage edge, a source column flowing into a destination column, on
 * top of the table edge it inherits; its equality decides which edges LineageInfoImpl treats as
 * duplicates.
 */
package org.apache.flink.table.planner.lineage;

import java.util.Objects;

public class ColumnLineageInfo extends TableLineageInfo {

    /** source column name */
    String columnSource;

    /** destination column name */
    String columnDestination;

    public String getColumnSource() {
        return columnSource;
    }

    public void setColumnSource(String columnSource) {
        this.columnSource = columnSource;
    }

    public String getColumnDestination() {
        return columnDestination;
    }

    public void setColumnDestination(String columnDestination) {
        this.columnDestination = columnDestination;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The inherited table fields are compared by the parent first, so two edges are equal only
        // when those fields and both column names match; two null column names count as equal.
        if (!super.equals(o)) {
            return false;
        }

        ColumnLineageInfo that = (ColumnLineageInfo) o;

        return Objects.equals(columnSource, that.columnSource) && Objects.equals(
                columnDestination,
                that.columnDestination);
    }

    @Override
    public int hashCode() {
        // Hashes only the column names, so edges that differ only in their tables share a hash but
        // stay unequal through equals.
        return Objects.hash(columnSource, columnDestination);
    }
}
