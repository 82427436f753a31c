package org.apache.flink.connector.hbase.source;

import org.apache.flink.connector.hbase.util.analysis.interval.ScanInterval;
import org.apache.flink.core.io.LocatableInputSplit;

/** A split of an HBase table: the rows of one key interval, served by the given hosts. */
public class TableInputSplit extends LocatableInputSplit {
    private static final long serialVersionUID = 1L;

    private final byte[] tableName;
    private ScanInterval scanInterval;

    public TableInputSplit(int splitNumber, String[] hostnames, byte[] tableName) {
        super(splitNumber, hostnames);
        this.tableName = tableName;
    }

    public byte[] getTableName() {
        return tableName;
    }

    public ScanInterval getScanInterval() {
        return scanInterval;
    }

    public void setScanInterval(ScanInterval scanInterval) {
        this.scanInterval = scanInterval;
    }
}
