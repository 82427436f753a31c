package org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.util;

import java.util.List;
import java.util.Optional;

import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.Cell;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.CellUtil;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.Put;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.common.ColumnQualifier;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.io.ImmutableBytesWritable;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.util.Pair;
import org.apache.yetus.audience.InterfaceAudience;

/**
 * Reads cell values from a Put.
 */
@InterfaceAudience.Private
public class SimpleValueGetter {
    /**
     * This is a single holder shared by every call. Each getLatestValue call re-points it, so a
     * Pair returned earlier then refers to the newer value.
     */
    final ImmutableBytesWritable valuePtr = new ImmutableBytesWritable();
    final Put put;

    public SimpleValueGetter(final Put put) {
        this.put = put;
    }

    public Optional<Pair<ImmutableBytesWritable, Cell>>
    getLatestValue(ColumnQualifier columnQualifier) {
        List<Cell> cellList = put.get(columnQualifier.getColumnFamily(),
                columnQualifier.getQualifier());

        if (cellList == null || cellList.isEmpty()) {
            return Optional.empty();
        }

        // There may be several cells for the same column; pick the one
        // with the latest timestamp.
        Cell latestCell = cellList.get(0);
        for (Cell cell : cellList) {
            // Because of >=, when timestamps tie, the cell later in the list wins.
            if (cell.getTimestamp() >= latestCell.getTimestamp()) {
                latestCell = cell;
            }
        }
        valuePtr.set(latestCell.getValueArray(),
                latestCell.getValueOffset(), latestCell.getValueLength());
        return Optional.of(new Pair<>(valuePtr, latestCell));
    }

    /**
     * Get cell value from column, returning only the latest value.
     *
     * @param put       the put to get from
     * @param family    col family
     * @param qualifier col name
     * @return byte values
     */
    public static byte[] getLatestValue(Put put, byte[] family, byte[] qualifier) {
        List<Cell> cellList = put.get(family, qualifier);

        if (cellList == null || cellList.isEmpty()) {
            return null;
        }

        // There may be several cells for the same column; pick the one
        // with the latest timestamp.
        Cell latestCell = cellList.get(0);
        for (Cell cell : cellList) {
            if (cell.getTimestamp() >= latestCell.getTimestamp()) {
                latestCell = cell;
            }
        }
        // The value is copied out of the cell, and null is returned when the column is absent.
        return CellUtil.cloneValue(latestCell);
    }

    public Optional<Cell> getLatestCell(byte[] cf, byte[] cq, long ts) {
        List<Cell> cellList = put.get(cf, cq);
        if (cellList == null || cellList.isEmpty()) {
            return Optional.empty();
        }

        for (Cell cell : cellList) {
            // This returns the first cell in list order that is strictly older than ts, which need
            // not be the newest such cell.
            if (cell.getTimestamp() < ts) {
                return Optional.of(cell);
            }
        }

        return Optional.empty();
    }

    public Optional<Cell> getTimeCell(byte[] cf, byte[] cq, long ts) {
        List<Cell> cellList = put.get(cf, cq);
        if (cellList == null || cellList.isEmpty()) {
            return Optional.empty();
        }

        for (Cell cell : cellList) {
            // Only an exact timestamp match is returned, taking the first one in list order.
            if (cell.getTimestamp() == ts) {
                return Optional.of(cell);
            }
        }

        return Optional.empty();
    }

    public byte[] getRowKey() {
        return put.getRow();
    }
}
