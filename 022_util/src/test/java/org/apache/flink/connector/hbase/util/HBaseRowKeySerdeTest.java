/*
 * Checks the composite row-key encoder and decoder in every layout: delimited, fixed-length,
 * length-prefixed variable, single part and projected. It also checks length limits, zero-filled
 * and null values, and that lookup scan ranges from setScanRange hold exactly the matching keys.
 * The helpers part, encode and decode are shared by all tests, and part and NULL are also used by
 * the mini-cluster test.
 */
package org.apache.flink.connector.hbase.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.jupiter.api.Test;

/** J1: the composite row-key codec, and the lookup scan ranges of keys without a delimiter. */
class HBaseRowKeySerdeTest {
    /**
     * The null marker as the encoder sees it. Because the decoder is given the same text, a stored
     * "null" decodes back to null.
     */
    static final byte[] NULL = Bytes.toBytes("null");
    private static final StringData ANN = StringData.fromString("ann");

    /**
     * The type comes from the name: part("k1", 0, 4) is a 4-byte INT and part("name", 1, -1) a
     * variable STRING. A schemaIndex of -1 marks a dropped part.
     */
    static RowKeyPart part(String name, int schemaIndex, int length) {
        return new RowKeyPart(name, name.startsWith("k") ? DataTypes.INT() : DataTypes.STRING(), schemaIndex, length);
    }

    private static byte[] encode(RowKeyInfo key, RowData row) {
        return HBaseRowKeySerde.createRowKeyEncoder(key, NULL).encode(row);
    }

    private static Object[] decode(RowKeyInfo key, byte[] rowKey) {
        return HBaseRowKeySerde.createRowKeyDecoder(key, "null").decode(rowKey);
    }

    @Test
    void compositeKeysRoundTripInEveryLayout() {
        // Here 7 becomes 4 big-endian bytes, then "|ann|" follows, and the null code is written as
        // the NULL marker.
        RowKeyInfo delimited = new RowKeyInfo(List.of(part("k", 0, 4), part("name", 1, -1), part("code", 2, -1)), Bytes.toBytes("|"));
        byte[] key = encode(delimited, GenericRowData.of(7, ANN, null));
        assertArrayEquals(Bytes.add(Bytes.toBytes(7), Bytes.toBytes("|ann|null")), key);
        assertArrayEquals(new Object[] {7, ANN, null}, decode(delimited, key));

        // name is declared as 6 bytes, so "ann" is followed by 3 zero bytes, and a null name still
        // round-trips.
        RowKeyInfo fixed = new RowKeyInfo(List.of(part("k", 0, 4), part("name", 1, 6)), null);
        key = encode(fixed, GenericRowData.of(7, ANN));
        assertArrayEquals(Bytes.add(Bytes.toBytes(7), Bytes.toBytes("ann"), new byte[3]), key);
        assertArrayEquals(new Object[] {7, ANN}, decode(fixed, key));
        assertArrayEquals(new Object[] {7, null}, decode(fixed, encode(fixed, GenericRowData.of(7, null))));

        // With no delimiter, the variable part is written after its 4-byte length: 3 and then
        // "ann".
        RowKeyInfo variable = new RowKeyInfo(List.of(part("k", 0, 4), part("name", 1, -1)), null);
        key = encode(variable, GenericRowData.of(7, ANN));
        assertArrayEquals(Bytes.add(Bytes.toBytes(7), Bytes.toBytes(3), Bytes.toBytes("ann")), key);
        assertArrayEquals(new Object[] {7, ANN}, decode(variable, key));

        // A single part is written as its raw bytes, with no length and no delimiter.
        RowKeyInfo single = new RowKeyInfo(List.of(part("name", 0, -1)), null);
        assertArrayEquals(Bytes.toBytes("ann"), encode(single, GenericRowData.of(ANN)));
        assertArrayEquals(new Object[] {ANN}, decode(single, Bytes.toBytes("ann")));
        assertArrayEquals(new Object[] {null}, decode(single, NULL));

        // A part dropped by a projection is still read past, and its slot stays empty.
        RowKeyInfo projected = new RowKeyInfo(List.of(part("k", 0, 4), part("name", -1, -1), part("code", 1, -1)), Bytes.toBytes("|"));
        assertArrayEquals(new Object[] {7, null, StringData.fromString("x")}, decode(projected, Bytes.add(Bytes.toBytes(7), Bytes.toBytes("|ann|x"))));
    }

    @Test
    void valuesLongerThanTheDeclaredLengthAreRefused() {
        // name allows 2 bytes and "ann" needs 3, so encoding throws.
        RowKeyInfo fixed = new RowKeyInfo(List.of(part("k", 0, 4), part("name", 1, 2)), null);
        assertThrows(RuntimeException.class, () -> encode(fixed, GenericRowData.of(7, ANN)));
        // For a BINARY(4) part, a 1-byte value is refused as well.
        RowKeyPart binary = new RowKeyPart("b", DataTypes.BINARY(4), 0, 4);
        assertThrows(RuntimeException.class,
                () -> HBaseRowKeySerde.createNullableRowKeyPartEncoder(binary, NULL).encode(GenericRowData.of(new byte[] {1}), 0));
    }

    @Test
    void shortDelimitedKeysZeroFilledNullsAndLocalZonedTimestampsDecode() {
        // A key that ends before its last part leaves that part null.
        RowKeyInfo delimited = new RowKeyInfo(List.of(part("name", 0, -1), part("code", 1, -1), part("k", 2, -1)), Bytes.toBytes("|"));
        // Three parts are declared but "ann|x" holds only two, so k decodes as null.
        assertArrayEquals(new Object[] {ANN, StringData.fromString("x"), null}, decode(delimited, Bytes.toBytes("ann|x")));

        // The 4-byte VARBINARY part holds {1, 2} zero-filled to 4 bytes, and both the null and {1,
        // 2} decode back unchanged.
        RowKeyInfo padded = new RowKeyInfo(List.of(part("k", 0, 4), new RowKeyPart("b", DataTypes.VARBINARY(4), 1, 4)), null);
        assertArrayEquals(new Object[] {7, null}, decode(padded, encode(padded, GenericRowData.of(7, null))));
        assertArrayEquals(new Object[] {7, new byte[] {1, 2}}, decode(padded, encode(padded, GenericRowData.of(7, new byte[] {1, 2}))));

        // The 8-byte local-zoned timestamp with millisecond precision must keep its milliseconds
        // through the round trip.
        RowKeyInfo timestamp = new RowKeyInfo(List.of(new RowKeyPart("t", DataTypes.TIMESTAMP_LTZ(3), 0, 8)), null);
        TimestampData time = TimestampData.fromEpochMillis(1_700_000_000_123L);
        assertArrayEquals(new Object[] {time}, decode(timestamp, encode(timestamp, GenericRowData.of(time))));
    }

    @Test
    void lookupScanRangeOfAPrefixEndingInFFCarries() {
        // k1 = MAX_VALUE gives the prefix 7F FF FF FF. Its exclusive upper bound must carry into
        // 80 00 00 00, which is the prefix of MIN_VALUE, so a key with MAX_VALUE is in range and a
        // key with MIN_VALUE is not.
        RowKeyInfo variable = new RowKeyInfo(List.of(part("k1", 0, 4), part("name", 1, -1)), null);
        Scan scan = scanOfFirstPart(variable, Integer.MAX_VALUE);
        assertTrue(inRange(scan, encode(variable, GenericRowData.of(Integer.MAX_VALUE, ANN))));
        assertFalse(inRange(scan, encode(variable, GenericRowData.of(Integer.MIN_VALUE, ANN))));
    }

    /**
     * Builds the scan for a lookup on the first key part alone, with the given int value.
     */
    private static Scan scanOfFirstPart(RowKeyInfo key, int value) {
        Scan scan = new Scan();
        HBaseLookupFunctionUtils.setScanRange(key, scan, List.of(key.getAllKeys().get(0)), new Object[] {value},
                (part, v) -> HBaseRowKeySerde.createNullableRowKeyPartEncoder(part, NULL).encode(GenericRowData.of(v), 0));
        return scan;
    }

    private static boolean inRange(Scan scan, byte[] rowKey) {
        // This mirrors the HBase range: the start is inclusive, the stop is exclusive unless
        // includeStopRow is set, and an empty stop row leaves the top open.
        return Bytes.compareTo(scan.getStartRow(), rowKey) <= 0
                && (scan.getStopRow().length == 0 || Bytes.compareTo(rowKey, scan.getStopRow()) < 0
                        || scan.includeStopRow() && Bytes.equals(rowKey, scan.getStopRow()));
    }

    @Test
    void lookupScanRangeOfFixedAndVariableKeysHoldsExactlyTheMatchingKeys() {
        RowKeyInfo fixed = new RowKeyInfo(List.of(part("k1", 0, 4), part("k2", 1, 4)), null);
        RowKeyInfo variable = new RowKeyInfo(List.of(part("k1", 0, 4), part("name", 1, -1)), null);
        for (RowKeyInfo key : List.of(fixed, variable)) {
            RowKeyPart first = key.getAllKeys().get(0);
            Scan scan = scanOfFirstPart(key, 2);
            // -2 encodes as FF FF FF FE, which sorts after 2 in key bytes. So 1, 3 and -2 check
            // both sides of the range, and only k1 = 2 may fall inside.
            for (int k1 : new int[] {1, 2, 3, -2}) {
                // The second value has to fit the layout: an INT for the fixed key and a string
                // for the variable one.
                Object second = key == fixed ? (Object) 5 : StringData.fromString("ann");
                byte[] rowKey = encode(key, GenericRowData.of(k1, second));
                assertEquals(k1 == 2, inRange(scan, rowKey), key == fixed ? "fixed" : "variable");
                // The decoded match check must agree with the range for each key.
                assertEquals(k1 == 2, HBaseLookupFunctionUtils.keyPartsMatches(decode(key, rowKey), List.of(first), new Object[] {2}));
            }
        }
    }
}
