package org.apache.flink.table.planner.lineage;

import java.util.Objects;

/** One table-to-table edge, from the full name of a source table to that of a sink table. */
public class TableLineageInfo {

    /** source table name */
    String tableSource;

    /** destination table name */
    String tableDestination;

    public String getTableSource() {
        return tableSource;
    }

    public void setTableSource(String tableSource) {
        this.tableSource = tableSource;
    }

    public String getTableDestination() {
        return tableDestination;
    }

    public void setTableDestination(String tableDestination) {
        this.tableDestination = tableDestination;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TableLineageInfo that = (TableLineageInfo) o;
        return Objects.equals(tableSource, that.tableSource)
                && Objects.equals(tableDestination, that.tableDestination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableSource, tableDestination);
    }
}
