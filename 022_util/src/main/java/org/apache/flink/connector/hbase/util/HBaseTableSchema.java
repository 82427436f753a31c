package org.apache.flink.connector.hbase.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.apache.flink.table.types.DataType;

/**
 * The schema of an HBase table as a Flink table sees it: the row key and the columns of each
 * family (family name → qualifier name → type).
 */
public class HBaseTableSchema implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Map<String, DataType>> familyMap;
    private final RowKeyInfo rowKeyInfo;

    public HBaseTableSchema(Map<String, Map<String, DataType>> familyMap, RowKeyInfo rowKeyInfo) {
        this.familyMap = familyMap;
        this.rowKeyInfo = rowKeyInfo;
    }

    /** A schema of the row key alone. */
    public HBaseTableSchema(RowKeyInfo rowKeyInfo) {
        this(Collections.emptyMap(), rowKeyInfo);
    }

    public Map<String, Map<String, DataType>> getFamilyMap() {
        return familyMap;
    }

    public RowKeyInfo getRowKeyInfo() {
        return rowKeyInfo;
    }
}
