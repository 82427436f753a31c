package org.apache.flink.connector.hbase.util;

import java.util.Arrays;

import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LocalZonedTimestampType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeFamily;
import org.apache.flink.table.types.logical.TimeType;
import org.apache.flink.table.types.logical.TimestampType;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Encodes one field of a {@link RowData} to the bytes HBase stores, and decodes such bytes back to
 * Flink's internal data. A null string is stored as the null string bytes, any other null as an
 * empty value.
 */
public class HBaseSerde {

    public static FieldEncoder createNullableFieldEncoder(LogicalType type, byte[] nullStringBytes) {
        final FieldEncoder encoder = createFieldEncoder(type);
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
            return value -> value == null || Arrays.equals(value, nullStringBytes) ? null : decoder.decode(value);
        }
        return value -> value == null || value.length == 0 ? null : decoder.decode(value);
    }

    private static FieldEncoder createFieldEncoder(LogicalType type) {
        switch (type.getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                return (row, pos) -> row.getString(pos).toBytes();
            case BOOLEAN:
                return (row, pos) -> Bytes.toBytes(row.getBoolean(pos));
            case BINARY:
            case VARBINARY:
                return RowData::getBinary;
            case DECIMAL:
                DecimalType decimalType = (DecimalType) type;
                return (row, pos) ->
                        Bytes.toBytes(
                                row.getDecimal(pos, decimalType.getPrecision(), decimalType.getScale())
                                        .toBigDecimal());
            case TINYINT:
                return (row, pos) -> new byte[] {row.getByte(pos)};
            case SMALLINT:
                return (row, pos) -> Bytes.toBytes(row.getShort(pos));
            case TIME_WITHOUT_TIME_ZONE:
                HBaseTypeUtils.checkTimePrecision((TimeType) type);
                return (row, pos) -> Bytes.toBytes(row.getInt(pos));
            case INTEGER:
            case DATE:
            case INTERVAL_YEAR_MONTH:
                return (row, pos) -> Bytes.toBytes(row.getInt(pos));
            case BIGINT:
            case INTERVAL_DAY_TIME:
                return (row, pos) -> Bytes.toBytes(row.getLong(pos));
            case FLOAT:
                return (row, pos) -> Bytes.toBytes(row.getFloat(pos));
            case DOUBLE:
                return (row, pos) -> Bytes.toBytes(row.getDouble(pos));
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                final int precision = timestampPrecision(type);
                return (row, pos) -> Bytes.toBytes(row.getTimestamp(pos, precision).getMillisecond());
            default:
                throw new UnsupportedOperationException("Unsupported type: " + type);
        }
    }

    private static FieldDecoder createFieldDecoder(LogicalType type) {
        switch (type.getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                return StringData::fromBytes;
            case BOOLEAN:
                return Bytes::toBoolean;
            case BINARY:
            case VARBINARY:
                return value -> value;
            case DECIMAL:
                DecimalType decimalType = (DecimalType) type;
                return value ->
                        DecimalData.fromBigDecimal(
                                Bytes.toBigDecimal(value), decimalType.getPrecision(), decimalType.getScale());
            case TINYINT:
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
                timestampPrecision(type);
                return value -> TimestampData.fromEpochMillis(Bytes.toLong(value));
            default:
                throw new UnsupportedOperationException("Unsupported type: " + type);
        }
    }

    private static int timestampPrecision(LogicalType type) {
        if (type instanceof TimestampType) {
            HBaseTypeUtils.checkTimestampPrecision((TimestampType) type);
            return ((TimestampType) type).getPrecision();
        }
        return ((LocalZonedTimestampType) type).getPrecision();
    }

    /** Encodes the field at a position of a row. */
    @FunctionalInterface
    public interface FieldEncoder {
        byte[] encode(RowData row, int pos);
    }

    /** Decodes the stored bytes of a field. */
    @FunctionalInterface
    public interface FieldDecoder {
        Object decode(byte[] value);
    }
}
