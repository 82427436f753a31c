package org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.common;

/**
 * Stand-in: the column of an HBase global secondary index client (a family and a qualifier), which no
 * library serves. Holds only the members the program calls.
 */
public class ColumnQualifier {
    private final byte[] columnFamily;
    private final byte[] qualifier;

    public ColumnQualifier(byte[] columnFamily, byte[] qualifier) {
        this.columnFamily = columnFamily;
        this.qualifier = qualifier;
    }

    public byte[] getColumnFamily() {
        return columnFamily;
    }

    public byte[] getQualifier() {
        return qualifier;
    }
}
