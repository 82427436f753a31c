/*
 * Converts Flink table rows into HBase row-key bytes and back, for keys made of one or several
 * typed parts. createRowKeyEncoder and createRowKeyDecoder each build an ordered map of per-part
 * coders once, then choose one of four layouts from RowKeyInfo: a single field, parts joined by a
 * delimiter, parts at fixed offsets in a fixed-size key, or parts where each one without a
 * declared length is preceded by a 4-byte length. Per-part coders come from type-specific
 * factories wrapped by nullable variants, which write nulls as a null-string marker, zero bytes or
 * an empty span and read those forms back as null. The decoder finds part boundaries only from the
 * layout rules, so it has to be built from a RowKeyInfo describing the same layout the bytes were
 * written with.
 */
package org.apache.flink.connector.hbase.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeFamily;
import org.apache.flink.table.types.logical.TimeType;
import org.apache.flink.table.types.logical.TimestampType;
import org.apache.flink.table.types.logical.utils.LogicalTypeChecks;
import org.apache.flink.util.Preconditions;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * This class defines the serialization and de-serialization methods to be used when dealing with
 * composite row keys.
 */
public class HBaseRowKeySerde {

    /**
     * Creates a {@link RowKeyEncoder} that can encode row key parts to bytes.
     *
     * @param rowKeyInfo Object that can hold meta data about row key fields
     * @param nullStringBytes representation for null string
     * @return the row key encoder
     */
    public static RowKeyEncoder createRowKeyEncoder(
            RowKeyInfo rowKeyInfo, byte[] nullStringBytes) {
        // Encoding walks only the parts returned by getKeys; the decoder below walks getAllKeys
        // instead.
        final List<RowKeyPart> actualKeys = rowKeyInfo.getKeys();

        // A LinkedHashMap keeps the list order, which is the order parts are written in; parts
        // that are equal keep the first encoder. The map is built once and reused by every call of
        // the returned encoder.
        final Map<RowKeyPart, RowKeyPartEncoder> keyPartEncoders =
                actualKeys.stream()
                        .map(
                                keyPart ->
                                        new Tuple2<>(
                                                keyPart,
                                                createNullableRowKeyPartEncoder(
                                                        keyPart, nullStringBytes)))
                        .collect(
                                Collectors.toMap(
                                        e -> e.f0,
                                        e -> e.f1,
                                        (e1, e2) -> e1,
                                        LinkedHashMap::new));

        // A single, non-composite key goes straight through the HBaseSerde field encoder, so the
        // key-part length checks and padding below do not apply to it.
        if (!rowKeyInfo.isCompositeKey() && rowKeyInfo.rowKeyIsSet()) {
            final RowKeyPart keyPart = actualKeys.get(0);
            final HBaseSerde.FieldEncoder fieldEncoder =
                    HBaseSerde.createNullableFieldEncoder(
                            keyPart.getType().getLogicalType(), nullStringBytes);

            return row -> fieldEncoder.encode(row, keyPart.getSchemaIndex());
        } else if (rowKeyInfo.getRowKeyDelimiter() != null) {
            // Each call gets its own list and first-part flag; the atomic holders exist only
            // because lambda captures must be effectively final.
            return row -> {
                final List<byte[]> byteList = new ArrayList<>(actualKeys.size());
                final AtomicBoolean firstKyePart = new AtomicBoolean(true);
                keyPartEncoders.forEach(
                        (keyPart, encoder) -> {
                            byte[] binaryValue = encoder.encode(row, keyPart.getSchemaIndex());
                            // The delimiter goes before every part except the first, e.g. parts
                            // "a" and "bc" with delimiter "|" give "a|bc".
                            if (!firstKyePart.get()) {
                                byteList.add(rowKeyInfo.getRowKeyDelimiter());
                            }
                            firstKyePart.set(false);

                            // Declared-length parts are padded with trailing zeros to their full
                            // length, so the decoder can step over exactly getLength() bytes plus
                            // the delimiter.
                            if (keyPart.isLengthSet()) {
                                binaryValue = HBaseSerdeUtils.makeFullKeyPartValue(keyPart, binaryValue);
                                byteList.add(binaryValue);
                            } else {
                                byteList.add(binaryValue);
                            }
                        });
                // Bytes.add concatenates the pieces in list order into one new array.
                return Bytes.add(byteList.toArray(new byte[0][]));
            };
        } else if (rowKeyInfo.hasFixedLength()) {
            return row -> {
                // The result starts zero-filled and each part is copied to its own offset, so a
                // value shorter than its slot leaves zero bytes behind as padding, which the
                // string and declared-length VARBINARY decoders strip.
                final byte[] result = new byte[rowKeyInfo.getFixedPartLength()];
                keyPartEncoders.forEach(
                        (keyPart, encoder) -> {
                            byte[] binaryValue = encoder.encode(row, keyPart.getSchemaIndex());
                            System.arraycopy(
                                    binaryValue,
                                    0,
                                    result,
                                    keyPart.getOffset(),
                                    binaryValue.length);
                        });
                return result;
            };
        } else {
            // A declared-length part adds one array and every other part adds two (length prefix
            // and value), so three parts of which one has no declared length need 3 + 1 = 4
            // arrays.
            final int numByteArrays = actualKeys.size() + rowKeyInfo.getNumVarLenKeys();
            return row -> {
                final List<byte[]> byteList = new ArrayList<>(numByteArrays);
                keyPartEncoders.forEach(
                        (keyPart, encoder) -> {
                            byte[] binaryValue = encoder.encode(row, keyPart.getSchemaIndex());

                            if (keyPart.isLengthSet()) {
                                binaryValue = HBaseSerdeUtils.makeFullKeyPartValue(keyPart, binaryValue);
                                byteList.add(binaryValue);
                            } else {
                                // The 4-byte big-endian prefix tells the decoder where this part
                                // ends; e.g. a VARCHAR "ab" without declared length becomes 00 00
                                // 00 02 'a' 'b'.
                                int valueLength = binaryValue.length;
                                byteList.add(Bytes.toBytes(valueLength));
                                byteList.add(binaryValue);
                            }
                        });

                // Two passes: the total length is summed first so the result can be allocated
                // once, then each piece is copied in order.
                int rowKeyLength = byteList.stream().mapToInt(bytes -> bytes.length).sum();
                byte[] result = new byte[rowKeyLength];
                int offset = 0;

                for (byte[] byteValue: byteList) {
                    System.arraycopy(byteValue, 0, result, offset, byteValue.length);
                    offset += byteValue.length;
                }
                return result;
            };
        }
    }

    /**
     * Creates a null-able {@link RowKeyPartEncoder} for a specific row key field.
     *
     * @param keyPart a row key field
     * @param nullStringBytes representation for null string
     * @return the null-able row key encoder
     */
    public static RowKeyPartEncoder createNullableRowKeyPartEncoder(
            RowKeyPart keyPart, byte[] nullStringBytes) {
        LogicalType logicalType = keyPart.getType().getLogicalType();
        final RowKeyPartEncoder encoder = createRowKeyPartEncoder(keyPart);

        // Non-nullable types get the bare encoder, which reads the field without any null check.
        if (logicalType.isNullable()) {
            // A null string is written as nullStringBytes; a layout that pads declared-length
            // parts pads the marker as well, and the decoder strips trailing NULs before comparing
            // it with the null literal.
            if (logicalType.is(LogicalTypeFamily.CHARACTER_STRING)) {
                return (row, pos) -> {
                    if (row.isNullAt(pos)) {
                        return nullStringBytes;
                    }
                    return encoder.encode(row, pos);
                };
            } else if (keyPart.isLengthSet()) {
                // A null declared-length part becomes a zero array of that length, keeping later
                // offsets intact; decoders treat an all-zero span, or one trimmed to empty, as
                // null.
                return (row, pos) -> {
                    if (row.isNullAt(pos)) {
                        return new byte[keyPart.getLength()];
                    }
                    return encoder.encode(row, pos);
                };
            } else {
                // Other nulls become an empty array, which in the variable-length layout is
                // written with prefix 0 and decoded back to null because the span length is 0.
                return (row, pos) -> {
                    if (row.isNullAt(pos)) {
                        return HBaseSerdeUtils.EMPTY_BYTES;
                    }
                    return encoder.encode(row, pos);
                };
            }
        }

        return encoder;
    }

    /**
     * Creates a {@link RowKeyPartEncoder} for a specific row key field.
     *
     * @param keyPart a row key field
     * @return the row key part encoder
     */
    private static RowKeyPartEncoder createRowKeyPartEncoder(RowKeyPart keyPart) {
        // The type root picks the byte format; value checks inside the lambdas run per row and
        // throw RuntimeException, while unsupported types fail here, when the encoder is built.
        switch (keyPart.getType().getLogicalType().getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                // get the underlying Java String representation of internal string data
                // structure (BinaryStringData) and
                // convert it to it's UTF-8 byte representation.
                return (row, pos) -> {
                    byte[] strBytes =  row.getString(pos).toBytes();
                    // The check counts UTF-8 bytes, not characters, so a two-byte character uses
                    // two units of the declared length.
                    if (keyPart.isLengthSet() && strBytes.length > keyPart.getLength()) {
                        throw new RuntimeException(
                                String.format(
                                    "UTF-8 byte representation of String value '%s' has length more than in it's field "
                                            + "declared type '%s'.",
                                        row.getString(pos), keyPart.getType()));
                    }
                    return strBytes;
                };
            case BOOLEAN:
                return (row, pos) -> Bytes.toBytes(row.getBoolean(pos));

            case BINARY:
                return (row, pos) -> {
                    byte[] binaryValue = row.getBinary(pos);
                    // BINARY must match the declared length exactly; shorter values are rejected
                    // rather than padded.
                    if (binaryValue.length != keyPart.getLength()) {
                        throw new RuntimeException(
                            String.format(
                                    "Binary value length '%d' is not equal to length of it's field "
                                            + "declared type '%s'.", binaryValue.length, keyPart.getType()));
                    }
                    return binaryValue;
                };
            case VARBINARY:
                return (row, pos) -> {
                    byte[] binaryValue = row.getBinary(pos);
                    // VARBINARY is only checked when a length is declared, and then only for being
                    // too long.
                    if (keyPart.isLengthSet() && binaryValue.length > keyPart.getLength()) {
                        throw new RuntimeException(
                             String.format(
                                     "Binary value length '%d' is more than in it's field declared type '%s'.",
                                     binaryValue.length, keyPart.getType()));
                    }
                    return binaryValue;
                };
            case DECIMAL:
                // Precision and scale are read once when the encoder is built and captured by the
                // lambda.
                DecimalType decimalType = (DecimalType) keyPart.getType().getLogicalType();
                int precision = decimalType.getPrecision();
                int scale = decimalType.getScale();
                return (row, pos) -> {
                    BigDecimal decimal = row.getDecimal(pos, precision, scale).toBigDecimal();
                    byte[] decimalBytes = Bytes.toBytes(decimal);
                    // Bytes.toBytes(BigDecimal) has variable width, so the value gets its own
                    // 4-byte length prefix, which the decimal decoder reads instead of trusting
                    // the span length.
                    return Bytes.add(Bytes.toBytes(decimalBytes.length), decimalBytes);
                };
            case TINYINT:
                // TINYINT is stored as its single raw byte.
                return (row, pos) -> new byte[] {row.getByte(pos)};
            case SMALLINT:
                return (row, pos) -> Bytes.toBytes(row.getShort(pos));
            case INTEGER:
            case DATE:
            case INTERVAL_YEAR_MONTH:
                // DATE and year-month intervals are stored as their internal int value, 4 bytes
                // each.
                return (row, pos) -> Bytes.toBytes(row.getInt(pos));
            case TIME_WITHOUT_TIME_ZONE:
                final TimeType timeType = (TimeType) keyPart.getType().getLogicalType();
                // The precision check runs once, when the encoder is built, not per row.
                HBaseTypeUtils.checkTimePrecision(timeType);
                return (row, pos) -> Bytes.toBytes(row.getInt(pos));
            case BIGINT:
            case INTERVAL_DAY_TIME:
                // BIGINT and day-time intervals are stored as 8-byte longs.
                return (row, pos) -> Bytes.toBytes(row.getLong(pos));
            case FLOAT:
                return (row, pos) -> Bytes.toBytes(row.getFloat(pos));
            case DOUBLE:
                return (row, pos) -> Bytes.toBytes(row.getDouble(pos));
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                // A TimestampType is built only to carry the precision of either timestamp type
                // into checkTimestampPrecision.
                final TimestampType timestampType =
                        new TimestampType(
                                LogicalTypeChecks.getPrecision(keyPart.getType().getLogicalType()));
                HBaseTypeUtils.checkTimestampPrecision(timestampType);
                int tsPrecision = timestampType.getPrecision();
                return (row, pos) -> {
                            // Only epoch milliseconds are written, in 8 bytes, so digits below a
                            // millisecond are not stored; the decoder rebuilds the value with
                            // fromEpochMillis.
                            long millisecond = row.getTimestamp(pos, tsPrecision).getMillisecond();
                            return Bytes.toBytes(millisecond);
                        };
            default:
                throw new UnsupportedOperationException("Unsupported type: " + keyPart.getType());
        }
    }

    /**
     * Creates a {@link RowKeyDecoder} that can decode row key parts from bytes.
     *
     * @param rowKeyInfo Object that can hold meta data about row key fields
     * @param nullStringLiteral representation for null string
     * @return the row key decoder
     */
    public static RowKeyDecoder createRowKeyDecoder(
            RowKeyInfo rowKeyInfo, String nullStringLiteral) {
        // Every part from getAllKeys gets a decoder, including dropped ones, because their bytes
        // must still be stepped over to reach the parts after them.
        final Map<RowKeyPart, RowKeyPartDecoder> keyPartDecoders =
                rowKeyInfo.getAllKeys().stream()
                        .map(
                                keyPart ->
                                        new Tuple2<>(
                                                keyPart,
                                                createNullableRowKeyPartDecoder(
                                                        keyPart, nullStringLiteral)))
                        .collect(
                                Collectors.toMap(
                                        e -> e.f0,
                                        e -> e.f1,
                                        (e1, e2) -> e1,
                                        LinkedHashMap::new));

        final int numAllKeys = rowKeyInfo.getAllKeys().size();

        // With exactly one part the whole key is that part's value and is decoded without any
        // offset bookkeeping.
        if (numAllKeys == 1) {
            final RowKeyPart keyPart = rowKeyInfo.getAllKeys().get(0);
            // The null literal is turned into bytes because HBaseSerde's nullable field decoder
            // compares against a byte form.
            HBaseSerde.FieldDecoder fieldDecoder =
                    HBaseSerde.createNullableFieldDecoder(keyPart.getType().getLogicalType(),
                            nullStringLiteral.getBytes());

            return rowKey -> new Object[] {fieldDecoder.decode(rowKey)};
        } else if (rowKeyInfo.getRowKeyDelimiter() != null) {
            // The offset and result index are per-call holders, so each decode starts at byte 0
            // and result slot 0.
            return rowKey -> {
                final AtomicInteger offset = new AtomicInteger(0);
                final AtomicInteger objIndex = new AtomicInteger(0);
                final Object[] objects = new Object[numAllKeys];

                keyPartDecoders.forEach(
                        (keyPart, decoder) -> {
                            Object keyPartValue;

                            if (keyPart.isLengthSet()) {
                                // getAndAdd hands the current start to the decoder while moving
                                // the offset past the part and its delimiter.
                                keyPartValue =
                                        decoder.decode(
                                                rowKey,
                                                offset.getAndAdd(
                                                        keyPart.getLength()
                                                                + rowKeyInfo
                                                                        .getRowKeyDelimiter()
                                                                        .length),
                                                keyPart.getLength());
                            } else {
                                // For a part without declared length the next delimiter marks its
                                // end; -1 means this part runs to the end of the key.
                                int keyPartValueStart = offset.get();
                                int keyPartValueEnd =
                                        indexOf(
                                                rowKey,
                                                keyPartValueStart,
                                                rowKeyInfo.getRowKeyDelimiter());
                                // Example with delimiter "|" and key "a|bc": the first part has
                                // start 0 and end 1, so the offset becomes 2; the second finds no
                                // delimiter, decodes bytes 2 to 4 and moves the offset to 5.
                                offset.addAndGet(
                                        (keyPartValueEnd < 0 ? rowKey.length : keyPartValueEnd)
                                                - keyPartValueStart
                                                + rowKeyInfo.getRowKeyDelimiter().length);
                                // A start at or beyond the end means the key has no bytes left for
                                // this part; it is decoded as a zero-length span, which nullable
                                // decoders other than strings turn into null.
                                if (keyPartValueStart >= rowKey.length) {
                                    keyPartValue =
                                            decoder.decode(
                                                    rowKey,
                                                    rowKey.length,
                                                    0);
                                } else {
                                    // A negative distance means no delimiter was found, so the
                                    // span is the rest of the key.
                                    keyPartValue =
                                            decoder.decode(
                                                    rowKey,
                                                    keyPartValueStart,
                                                    keyPartValueEnd - keyPartValueStart < 0 ?
                                                            rowKey.length - keyPartValueStart :
                                                            keyPartValueEnd - keyPartValueStart);
                                }
                            }
                            // Dropped parts still advance the offset but their value is replaced
                            // with null.
                            objects[objIndex.getAndIncrement()] =
                                    keyPart.isDropped() ? null : keyPartValue;
                        });

                return objects;
            };
        } else if (rowKeyInfo.hasFixedLength()) {
            return rowKey -> {
                // A key of any other length fails with IllegalArgumentException before any part is
                // read.
                Preconditions.checkArgument(rowKey.length == rowKeyInfo.getFixedPartLength());
                final Object[] objects = new Object[numAllKeys];
                final AtomicInteger objIndex = new AtomicInteger(0);

                // Each part is read at its own fixed offset and length, so no running offset is
                // needed.
                keyPartDecoders.forEach(
                        (keyPart, decoder) ->
                                objects[objIndex.getAndIncrement()] =
                                        keyPart.isDropped()
                                                ? null
                                                : decoder.decode(
                                                        rowKey,
                                                        keyPart.getOffset(),
                                                        keyPart.getLength()));
                return objects;
            };
        } else {
            return rowKey -> {
                final AtomicInteger offset = new AtomicInteger(0);
                final AtomicInteger objIndex = new AtomicInteger(0);
                final Object[] objects = new Object[numAllKeys];

                keyPartDecoders.forEach(
                        (keyPart, decoder) -> {
                            Object keyPartValue;
                            // Declared-length parts carry no prefix; the offset advances by
                            // exactly their length.
                            if (keyPart.isLengthSet()) {
                                keyPartValue =
                                        decoder.decode(
                                                rowKey,
                                                offset.getAndAdd(keyPart.getLength()),
                                                keyPart.getLength());
                            } else {
                                // Other parts start with a 4-byte length; e.g. 00 00 00 02 'a' 'b'
                                // reads length 2, then decodes 'a' 'b' and leaves the offset at 6.
                                int fieldLength = Bytes.toInt(rowKey, offset.getAndAdd(Bytes.SIZEOF_INT));
                                keyPartValue =
                                        decoder.decode(rowKey, offset.getAndAdd(fieldLength), fieldLength);
                            }
                            objects[objIndex.getAndIncrement()] =
                                    keyPart.isDropped() ? null : keyPartValue;
                        });
                return objects;
            };
        }
    }

    /**
     * Returns the index of the first occurrence of {@code target} in {@code array}, starting the
     * search at {@code offset}, or -1 if there is none.
     */
    public static int indexOf(byte[] array, int offset, byte[] target){
        // A null array or target fails here with a NullPointerException instead of inside the
        // loop.
        org.apache.flink.shaded.guava31.com.google.common.base.Preconditions.checkNotNull(array, "array");
        org.apache.flink.shaded.guava31.com.google.common.base.Preconditions.checkNotNull(target, "target");
        // An empty target is reported as found at index 0, whatever the offset.
        if (target.length == 0) {
            return 0;
        }

        // The last start tried is array.length - target.length, so target never reads past the
        // end; on a mismatch the labelled continue moves on to the next start.
        outer:
        for (int i = offset; i < array.length - target.length + 1; i++) {
            for (int j = 0; j < target.length; j++) {
                if (array[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Creates a null-able {@link RowKeyPartDecoder} for a specific row key field.
     *
     * @param keyPart a row key field
     * @param nullStringLiteral representation for null string
     * @return the null-able field decoder
     */
    public static RowKeyPartDecoder createNullableRowKeyPartDecoder(RowKeyPart keyPart, String nullStringLiteral) {
        LogicalType logicalType = keyPart.getType().getLogicalType();
        RowKeyPartDecoder decoder = createRowKeyPartDecoder(keyPart);

        // Only nullable types get null detection; each type family uses the null form its encoder
        // writes.
        if (logicalType.isNullable()) {
            switch (logicalType.getTypeRoot()) {
                case CHAR:
                case VARCHAR:
                    // For declared-length strings the inner decoder has already stripped trailing
                    // NULs, so a padded null marker still equals nullStringLiteral.
                    return (rowKey, offset, length) -> {
                        String strResult = (String) decoder.decode(rowKey, offset, length);
                        if (strResult.equals(nullStringLiteral)) {
                            return null;
                        } else {
                            return StringData.fromString(strResult);
                        }
                    };

                case BINARY:
                case DATE:
                case TIMESTAMP_WITHOUT_TIME_ZONE:
                case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                    // These types write a null as zero bytes, so an all-zero span is read as null;
                    // an empty span also counts as all zeros.
                    return (rowKey, offset, length) -> {
                        int endIndex = offset + length;
                        boolean allZeros = true;
                        byte zero = 0;

                        for (int i = offset; i < endIndex; i++) {
                            if (rowKey[i] != zero) {
                                allZeros = false;
                                break;
                            }
                        }

                        if (allZeros) {
                            return null;
                        }

                        return decoder.decode(rowKey, offset, length);
                    };
                default:
                    // A zero-length span is the empty null form, as written by the variable-length
                    // and delimiter layouts.
                    return (rowKey, offset, length) -> {
                        if (length == 0) {
                            return null;
                        } else {
                            Object result = decoder.decode(rowKey, offset, length);
                            // A padded VARBINARY span holding only zeros is the zero-filled null
                            // marker.
                            if (keyPart.isLengthSet()
                                    && result instanceof byte[]
                                    && ((byte[]) result).length == 0) {
                                return null;
                            }
                            return result;
                        }
                    };
            }
        } else {
            // Non-nullable strings are still wrapped into StringData, matching what the nullable
            // branch returns.
            if (logicalType.is(LogicalTypeFamily.CHARACTER_STRING)) {
                return (rowKey, offset, length) -> {
                    Object result = decoder.decode(rowKey, offset, length);
                    return StringData.fromString((String) result);
                };
            } else {
                return decoder;
            }
        }
    }

    /**
     * Creates a {@link RowKeyPartDecoder} for a specific row key field.
     *
     * @param keyPart a row key field
     * @return the field decoder
     */
    private static RowKeyPartDecoder createRowKeyPartDecoder(RowKeyPart keyPart) {
        LogicalType logicalType = keyPart.getType().getLogicalType();
        switch (logicalType.getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                // Declared-length strings may carry zero padding from the encoder, which is
                // trimmed as trailing NUL characters; e.g. CHAR(5) bytes 'a' 'b' 0 0 0 decode to
                // "ab".
                if (keyPart.isLengthSet()) {
                     return (rowKey, offset, length) -> {
                         String strValue = new String(rowKey, offset, length);
                         int numTrailingNulls = 0;

                         for (int i = strValue.length() - 1; i >= 0 && strValue.charAt(i) == 0; i--) {
                             numTrailingNulls++;
                         }

                         if (numTrailingNulls != 0) {
                             strValue = strValue.substring(0, strValue.length() - numTrailingNulls);
                         }
                         return strValue;
                     };
                } else {
                    // String::new binds to the String(byte[], int, int) constructor, so exactly
                    // the given span is decoded.
                    return String::new;
                }

            case BOOLEAN:
                // Only the single byte at the offset is read; the span length is ignored.
                return (rowKey, offset, length) -> Bytes.toBoolean(new byte[] {rowKey[offset]});
            case BINARY:
                return HBaseRowKeySerde::deserializeBinary;

            case VARBINARY:
                // Padding from the encoder is removed by trimming trailing zero bytes; a null
                // value, being all zeros, trims to an empty array.
                if (keyPart.isLengthSet()) {
                    return (rowKey, offset, length) -> {
                        byte[] binaryValue = deserializeBinary(rowKey, offset, length);
                        int numTrailingZeros = 0;
                        byte zero = 0;

                        for (int i = binaryValue.length - 1; i >= 0 && binaryValue[i] == zero; i--) {
                            numTrailingZeros++;
                        }

                        if (numTrailingZeros != 0) {
                            binaryValue = Arrays.copyOfRange(binaryValue, 0, binaryValue.length - numTrailingZeros);
                        }

                        return binaryValue;
                    };
                } else {
                    return HBaseRowKeySerde::deserializeBinary;
                }

            case DECIMAL:
                DecimalType decimalType = (DecimalType) logicalType;
                int precision = decimalType.getPrecision();
                int scale = decimalType.getScale();
                return (rowKey, offset, length) -> {
                    // The length argument is not used; the decimal's own 4-byte prefix gives the
                    // byte count after it.
                    int decimalLength = Bytes.toInt(rowKey, offset);
                    BigDecimal decimal = Bytes.toBigDecimal(rowKey, offset + Bytes.SIZEOF_INT, decimalLength);
                    return DecimalData.fromBigDecimal(decimal, precision, scale);
                };
            case TINYINT:
                // TINYINT is the single raw byte at the offset.
                return (rowKey, offset, length) -> rowKey[offset];
            case SMALLINT:
                // The method references bind to the three-argument Bytes overloads, so offset and
                // span length are passed through.
                return Bytes::toShort;
            case INTEGER:
            case DATE:
            case INTERVAL_YEAR_MONTH:
                return Bytes::toInt;
            case TIME_WITHOUT_TIME_ZONE:
                HBaseTypeUtils.checkTimePrecision((TimeType) logicalType);
                return Bytes::toInt;
            case BIGINT:
            case INTERVAL_DAY_TIME:
                return Bytes::toLong;
            case FLOAT:
                // FLOAT and DOUBLE read a fixed 4 or 8 bytes from the offset; the span length is
                // ignored.
                return (rowKey, offset, length) -> Bytes.toFloat(rowKey, offset);
            case DOUBLE:
                return (rowKey, offset, length) -> Bytes.toDouble(rowKey, offset);
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                // The precision check runs once, when the decoder is built, not per key.
                HBaseTypeUtils.checkTimestampPrecision(
                        new TimestampType(LogicalTypeChecks.getPrecision(logicalType)));
                return (rowKey, offset, length) -> {
                    long milliseconds = Bytes.toLong(rowKey, offset);
                    return TimestampData.fromEpochMillis(milliseconds);
                };
            default:
                throw new UnsupportedOperationException("Unsupported type: " + logicalType);
        }
    }

    /**
     * When the span covers the whole key the key array itself is returned, not a copy; otherwise
     * only the span is copied.
     */
    private static byte[] deserializeBinary(byte[] rowKey, int offset, int length) {
        if (offset == 0 && length == rowKey.length) {
            return rowKey;
        } else {
            return Arrays.copyOfRange(rowKey, offset, offset + length);
        }
    }

    /** A decoder for a specific row key field. */
    @FunctionalInterface
    public interface RowKeyPartDecoder {

        /**
         * Decodes a field of {@link RowData} from the input rowKey.
         *
         * @param rowKey the binary representation of a table row key.
         * @param offset the offset relative to Hbase table row key.
         * @param length the length relative to Hbase table row key.
         * @return identified object type.
         */
        Object decode(byte[] rowKey, int offset, int length);
    }

    /** A decoder that can extract object value from a Hbase row key. */
    @FunctionalInterface
    public interface RowKeyDecoder {

        /**
         * Converts Hbase row key in byte format to Object instances identified by the schema.
         *
         * @param rowKey the binary representation of a table row key.
         * @return identified object type.
         */
        Object[] decode(byte[] rowKey);
    }


    /** An encoder for a specific row key field. */
    @FunctionalInterface
    public interface RowKeyPartEncoder {

        /**
         * Encodes a field of {@link RowData} into byte[].
         *
         * @param row the input row.
         * @param pos the position of the field to encode.
         * @return the byte[] representation of the element of a row key.
         */
        byte[] encode(RowData row, int pos);
    }

    /** An encoder that can get row key in byte array format from an {@link RowData} structure. */
    @FunctionalInterface
    public interface RowKeyEncoder {

        /**
         * Converts {@link RowData} instance to the row key hash value in byte format.
         *
         * @param row the input row.
         * @return identified row key in byte format.
         */
        byte[] encode(RowData row);
    }
}
