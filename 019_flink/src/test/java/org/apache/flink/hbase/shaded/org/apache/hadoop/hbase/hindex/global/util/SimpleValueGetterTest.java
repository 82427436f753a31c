/*
 * Checks SimpleValueGetter reading one Put that holds three versions of the same column, added out
 * of timestamp order. The latest value is the version with the highest timestamp. getLatestCell
 * with a timestamp gives the newest version strictly older than it. getTimeCell gives the version
 * at exactly that timestamp. A missing qualifier or timestamp gives an empty Optional, or null
 * from the static form.
 */
package org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.CellUtil;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.client.Put;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.hindex.global.common.ColumnQualifier;
import org.apache.flink.hbase.shaded.org.apache.hadoop.hbase.util.Bytes;
import org.junit.jupiter.api.Test;

/** J5: the Put reader on the relocated HBase client. */
class SimpleValueGetterTest {
    private static final byte[] CF = Bytes.toBytes("cf");
    private static final byte[] Q = Bytes.toBytes("q");

    @Test
    void readsTheLatestTheOlderAndTheExactVersionOfAColumn() {
        // Versions at 2, 3 and 1, so the getter cannot rely on insertion order.
        Put put = new Put(Bytes.toBytes("row1"))
                .addColumn(CF, Q, 2L, Bytes.toBytes("v2"))
                .addColumn(CF, Q, 3L, Bytes.toBytes("v3"))
                .addColumn(CF, Q, 1L, Bytes.toBytes("v1"));
        SimpleValueGetter getter = new SimpleValueGetter(put);

        assertEquals("v3", Bytes.toString(getter.getLatestValue(new ColumnQualifier(CF, Q)).get().getFirst().copyBytes()));
        // The static form returns the raw value bytes, and null when the column is absent.
        assertArrayEquals(Bytes.toBytes("v3"), SimpleValueGetter.getLatestValue(put, CF, Q));
        // Asked with 3, the answer is v2 at timestamp 2; the cell at 3 itself is excluded.
        assertEquals("v2", Bytes.toString(CellUtil.cloneValue(getter.getLatestCell(CF, Q, 3L).get())));
        assertEquals("v1", Bytes.toString(CellUtil.cloneValue(getter.getTimeCell(CF, Q, 1L).get())));
        assertEquals("row1", Bytes.toString(getter.getRowKey()));

        byte[] missing = Bytes.toBytes("other");
        assertFalse(getter.getLatestValue(new ColumnQualifier(CF, missing)).isPresent());
        assertNull(SimpleValueGetter.getLatestValue(put, CF, missing));
        // No version is older than timestamp 1.
        assertFalse(getter.getLatestCell(CF, Q, 1L).isPresent());
        // No version sits exactly at 4, even though 3 is the newest below it.
        assertFalse(getter.getTimeCell(CF, Q, 4L).isPresent());
    }
}
