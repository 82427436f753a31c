/*
 * Collects lineage results: table metadata keyed by full table name, plus lists of table-level and
 * column-level edges that the parser appends to across calls.
 */
package org.apache.flink.table.planner.lineage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.table.lineage.LineageInfo;

public class LineageInfoImpl implements LineageInfo {

    Map<String, TableInfo> nodes = new HashMap<>();

    /** table connection list */
    List<TableLineageInfo> tableLineageInfos = new ArrayList<>();

    /** column connection list */
    List<ColumnLineageInfo> columnLineageInfos = new ArrayList<>();

    /**
     * Scans the whole list for an equal edge and skips the add when it finds one, so analysing the
     * same statement again leaves a single copy.
     */
    public void addTableLineageInfo(TableLineageInfo tableLineageInfo) {
        for (TableLineageInfo value : tableLineageInfos) {
            if (value.equals(tableLineageInfo)) {
                return;
            }
        }
        this.tableLineageInfos.add(tableLineageInfo);
    }

    public void addColumnLineageInfo(ColumnLineageInfo columnLineageInfo) {
        for (ColumnLineageInfo value : columnLineageInfos) {
            if (value.equals(columnLineageInfo)) {
                return;
            }
        }
        this.columnLineageInfos.add(columnLineageInfo);
    }

    /**
     * Returns the live map rather than a copy; the parser adds nodes through it.
     */
    public Map<String, TableInfo> getNodes() {
        return nodes;
    }

    public void setNodes(Map<String, TableInfo> nodes) {
        this.nodes = nodes;
    }

    public List<TableLineageInfo> getTableLineageInfos() {
        return tableLineageInfos;
    }

    public void setTableLineageInfos(List<TableLineageInfo> tableLineageInfos) {
        this.tableLineageInfos = tableLineageInfos;
    }

    public List<ColumnLineageInfo> getColumnLineageInfos() {
        return columnLineageInfos;
    }

    public void setColumnLineageInfos(List<ColumnLineageInfo> columnLineageInfos) {
        this.columnLineageInfos = columnLineageInfos;
    }
}
