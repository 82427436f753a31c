/*
 * Converts Flink table rows to HBase mutations, and stored bytes back to field values. The
 * constructor finds which top-level fields are column families, records the family and qualifier
 * names as bytes and builds one encoder per qualifier. createPutMutation and createDeleteMutation
 * then walk these parallel arrays, taking the row key from the row key encoder. Encoders and
 * decoders are chosen once per type by its type root, and the nullable wrappers map null to a
 * fixed byte value and back.
 */
package org.apache.flink.connector.hbase.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LocalZonedTimestampType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeFamily;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.table.types.logical.TimeType;
import org.apache.flink.table.types.logical.TimestampType;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Encodes one field of a {@link RowData} to the bytes HBase stores, and decodes such bytes back to
 * Flink's internal data. A null string is stored as the null string bytes, any other null as an
 * empty value. An instance turns the rows of a table into the Put or Delete of their row key and
 * columns: a field of the row whose name is a family of the schema is a row of its qualifiers.
 */
public class HBaseSerde {

    /**
     * When set, null fields are left out of a Put instead of being written as their null bytes.
     */
    private final boolean writeIgnoreNullValue;
    private final HBaseRowKeySerde.RowKeyEncoder rowKeyEncoder;
    /**
     * Positions in the physical row of the fields that name a family; families, qualifiers and
     * qualifierEncoders use the same index f.
     */
    private final int[] familyIndexes;
    private final byte[][] families;
    /**
     * qualifiers[f][q] is the name of the q-th field of family f, and qualifierEncoders[f][q]
     * encodes that field.
     */
    private final byte[][][] qualifiers;
    private final FieldEncoder[][] qualifierEncoders;

    public HBaseSerde(
            HBaseTableSchema schema,
            DataType physicalDataType,
            String nullStringLiteral,
            boolean writeIgnoreNullValue) {
        // Bytes of the null string literal, shared by the row key encoder and every nullable
        // string encoder.
        byte[] nullStringBytes = Bytes.toBytes(nullStringLiteral);
        this.writeIgnoreNullValue = writeIgnoreNullValue;
        this.rowKeyEncoder = HBaseRowKeySerde.createRowKeyEncoder(schema.getRowKeyInfo(), nullStringBytes);
        RowType rowType = (RowType) physicalDataType.getLogicalType();
        List<String> names = rowType.getFieldNames();
        // Example: for fields (rowkey, cf1, cf2), with cf1 and cf2 in the family map and rowkey
        // not, familyIndexes is [1, 2].
        this.familyIndexes =
                IntStream.range(0, names.size())
                        .filter(i -> schema.getFamilyMap().containsKey(names.get(i)))
                        .toArray();
        this.families = new byte[familyIndexes.length][];
        this.qualifiers = new byte[familyIndexes.length][][];
        this.qualifierEncoders = new FieldEncoder[familyIndexes.length][];
        for (int f = 0; f < familyIndexes.length; f++) {
            // The cast requires each family field to be of ROW type; that row's own fields are the
            // qualifiers.
            RowType familyType = (RowType) rowType.getTypeAt(familyIndexes[f]);
            families[f] = Bytes.toBytes(names.get(familyIndexes[f]));
            qualifiers[f] = familyType.getFieldNames().stream().map(Bytes::toBytes).toArray(byte[][]::new);
            qualifierEncoders[f] =
                    familyType.getChildren().stream()
                            .map(type -> createNullableFieldEncoder(type, nullStringBytes))
                            .toArray(FieldEncoder[]::new);
        }
    }

    /** The Put of the row's columns at {@code timestamp}; null fields are left out if so set. */
    public Put createPutMutation(RowData row, long timestamp) {
        // Every column added to this Put carries the given timestamp.
        Put put = new Put(rowKeyEncoder.encode(row), timestamp);
        for (int f = 0; f < families.length; f++) {
            // Reads the family field as a nested row with as many fields as the family has
            // qualifiers.
            RowData familyRow = row.getRow(familyIndexes[f], qualifiers[f].length);
            for (int q = 0; q < qualifiers[f].length; q++) {
                // The column is skipped only when nulls are ignored and the field is null.
                // Otherwise a null string is written as the null string bytes, and any other null
                // as empty bytes.
                if (!writeIgnoreNullValue || !familyRow.isNullAt(q)) {
                    put.addColumn(families[f], qualifiers[f][q], qualifierEncoders[f][q].encode(familyRow, q));
                }
            }
        }
        return put;
    }

    /** The Delete of every version up to {@code timestamp} of the row's columns. */
    public Delete createDeleteMutation(RowData row, long timestamp) {
        // Row key only; the timestamp goes on each column instead.
        Delete delete = new Delete(rowKeyEncoder.encode(row));
        for (int f = 0; f < families.length; f++) {
            for (byte[] qualifier : qualifiers[f]) {
                // addColumns, unlike addColumn, removes every version at or before timestamp, not
                // only the one at it.
                delete.addColumns(families[f], qualifier, timestamp);
            }
        }
        return delete;
    }

    public static FieldEncoder createNullableFieldEncoder(LogicalType type, byte[] nullStringBytes) {
        final FieldEncoder encoder = createFieldEncoder(type);
        // A non-nullable type gets the plain encoder, with no null check.
        if (!type.isNullable()) {
            return encoder;
        }
        final byte[] nullBytes =
                type.is(LogicalTypeFamily.CHARACTER_STRING) ? nullStringBytes : HBaseSerdeUtils.EMPTY_BYTES;
        return (row, pos) -> row.isNullAt(pos) ? nullBytes : encoder.encode(row, pos);
    }

    public static FieldDecoder createNullableFieldDecoder(LogicalType type, byte[] nullStringBytes) {
        final FieldDecoder decoder = createFieldDecoder(type);
        if (!type.isNullable()) {
            return decoder;
        }
        if (type.is(LogicalTypeFamily.CHARACTER_STRING)) {
            // Mirrors the encoder: a missing value, or bytes equal to the null string bytes,
            // decode to null.
            return value -> value == null || Arrays.equals(value, nullStringBytes) ? null : decoder.decode(value);
        }
        // Any missing or zero-length value decodes to null for the other nullable types, an empty
        // binary value included.
        return value -> value == null || value.length == 0 ? null : decoder.decode(value);
    }

    private static FieldEncoder createFieldEncoder(LogicalType type) {
        switch (type.getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                // Strings are stored as their UTF-8 bytes.
                return (row, pos) -> row.getString(pos).toBytes();
            case BOOLEAN:
                return (row, pos) -> Bytes.toBytes(row.getBoolean(pos));
            case BINARY:
            case VARBINARY:
                // Binary fields are stored as the bytes the row returns.
                return RowData::getBinary;
            case DECIMAL:
                DecimalType decimalType = (DecimalType) type;
                // Precision and scale come from the column type; the value is stored through
                // HBase's BigDecimal encoding.
                return (row, pos) ->
                        Bytes.toBytes(
                                row.getDecimal(pos, decimalType.getPrecision(), decimalType.getScale())
                                        .toBigDecimal());
            case TINYINT:
                // One byte: the tinyint itself.
                return (row, pos) -> new byte[] {row.getByte(pos)};
            case SMALLINT:
                return (row, pos) -> Bytes.toBytes(row.getShort(pos));
            case TIME_WITHOUT_TIME_ZONE:
                // Checked once when the encoder is built, so an unsupported precision fails at
                // construction, not on each row.
                HBaseTypeUtils.checkTimePrecision((TimeType) type);
                return (row, pos) -> Bytes.toBytes(row.getInt(pos));
            case INTEGER:
            case DATE:
            case INTERVAL_YEAR_MONTH:
                // These types are ints in Flink's internal data and are stored as 4-byte
                // big-endian values.
                return (row, pos) -> Bytes.toBytes(row.getInt(pos));
            case BIGINT:
            case INTERVAL_DAY_TIME:
                // Day-time intervals are longs, stored as 8 bytes.
                return (row, pos) -> Bytes.toBytes(row.getLong(pos));
            case FLOAT:
                return (row, pos) -> Bytes.toBytes(row.getFloat(pos));
            case DOUBLE:
                return (row, pos) -> Bytes.toBytes(row.getDouble(pos));
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                // The precision is read, and for TimestampType checked, once when the encoder is
                // built.
                final int precision = timestampPrecision(type);
                // Only epoch milliseconds are kept, so any sub-millisecond part is dropped; a
                // timestamp ending in .123456 reads back ending in .123.
                return (row, pos) -> Bytes.toBytes(row.getTimestamp(pos, precision).getMillisecond());
            default:
                // Roots not listed here, such as arrays or nested rows, fail when the encoder is
                // built.
                throw new UnsupportedOperationException("Unsupported type: " + type);
        }
    }

    private static FieldDecoder createFieldDecoder(LogicalType type) {
        switch (type.getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                // fromBytes reads the bytes as UTF-8, matching the encoder.
                return StringData::fromBytes;
            case BOOLEAN:
                return Bytes::toBoolean;
            case BINARY:
            case VARBINARY:
                // Returns the stored array itself.
                return value -> value;
            case DECIMAL:
                DecimalType decimalType = (DecimalType) type;
                return value ->
                        DecimalData.fromBigDecimal(
                                Bytes.toBigDecimal(value), decimalType.getPrecision(), decimalType.getScale());
            case TINYINT:
                // Reads the first byte only.
                return value -> value[0];
            case SMALLINT:
                return Bytes::toShort;
            case TIME_WITHOUT_TIME_ZONE:
                HBaseTypeUtils.checkTimePrecision((TimeType) type);
                return Bytes::toInt;
            case INTEGER:
            case DATE:
            case INTERVAL_YEAR_MONTH:
                return Bytes::toInt;
            case BIGINT:
            case INTERVAL_DAY_TIME:
                return Bytes::toLong;
            case FLOAT:
                return Bytes::toFloat;
            case DOUBLE:
                return Bytes::toDouble;
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                // Called only for its precision check; the decoder itself does not use the
                // precision.
                timestampPrecision(type);
                // Turns the stored epoch milliseconds back into a TimestampData.
                return value -> TimestampData.fromEpochMillis(Bytes.toLong(value));
            default:
                throw new UnsupportedOperationException("Unsupported type: " + type);
        }
    }

    private static int timestampPrecision(LogicalType type) {
        // Only TimestampType gets a precision check; the local zoned type's precision is used as
        // it is.
        if (type instanceof TimestampType) {
            HBaseTypeUtils.checkTimestampPrecision((TimestampType) type);
            return ((TimestampType) type).getPrecision();
        }
        // Any other type reaching here is a LocalZonedTimestampType, since both callers pass only
        // the two timestamp roots.
        return ((LocalZonedTimestampType) type).getPrecision();
    }

    /** Encodes the field at a position of a row. */
    @FunctionalInterface
    public interface FieldEncoder {
        /**
         * pos is the field's index in row; the result is the bytes to store.
         */
        byte[] encode(RowData row, int pos);
    }

    /** Decodes the stored bytes of a field. */
    @FunctionalInterface
    public interface FieldDecoder {
        /**
         * The nullable wrappers accept null; the plain decoders expect a stored value.
         */
        Object decode(byte[] value);
    }
}
