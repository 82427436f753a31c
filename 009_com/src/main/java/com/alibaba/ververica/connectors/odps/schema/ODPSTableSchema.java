package com.alibaba.ververica.connectors.odps.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;

/** The columns of an ODPS table: data columns first, then partition columns. */
public class ODPSTableSchema implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ODPSColumn> columns = new ArrayList<>();
    private final boolean isPartition;

    public ODPSTableSchema(TableSchema schema) {
        for (Column column : schema.getColumns()) {
            columns.add(new ODPSColumn(column.getName(), column.getTypeInfo(), false));
        }
        for (Column column : schema.getPartitionColumns()) {
            columns.add(new ODPSColumn(column.getName(), column.getTypeInfo(), true));
        }
        this.isPartition = !schema.getPartitionColumns().isEmpty();
    }

    public List<ODPSColumn> getColumns() {
        return columns;
    }

    /** Whether the table is partitioned. */
    public boolean isPartition() {
        return isPartition;
    }

    /** Whether {@code name} (in any case) is a partition column. */
    public boolean isPartitionColumn(String name) {
        return columns.stream().anyMatch(c -> c.isPartition() && c.getName().equalsIgnoreCase(name));
    }

    /** The column named {@code name} in any case, or null. */
    public ODPSColumn getColumn(String name) {
        return columns.stream().filter(c -> c.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
