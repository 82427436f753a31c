package org.apache.flink.connector.hbase.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;

import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.utils.DateTimeUtils;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * This class defines constants and utility methods for De/serialization/conversion tasks.
 */
public class HBaseSerdeUtils {
    public static final byte[] EMPTY_BYTES = new byte[0];
    private static final byte ONE_BYTE = (byte) 0xFF;

    /**
     * @param len the length of the returned array.
     * @return 0xFF array with len length.
     */
    public static byte[] ones(int len) {
        byte[] buf = new byte[len];
        Arrays.fill(buf, ONE_BYTE);
        return buf;
    }

    /**
     * @param len the length of the returned array.
     * @return 0x00 array with len length.
     */
    public static byte[] zeros(int len) {
        return new byte[len];
    }

    /**
     * Pads a value of a row key part with declared length with trailing zeros if it is
     * shorter than the declared length.
     *
     * @param keyPart the keyPart value.
     * @param binaryValue the value that should be completed.
     * @return completed binaryValue.
     */
    public static byte[] makeFullKeyPartValue(RowKeyPart keyPart, byte[] binaryValue) {
        // Values at or above the declared length are returned as is, not truncated.
        if (binaryValue.length < keyPart.getLength()) {
            byte[] fullBytes = new byte[keyPart.getLength()];
            System.arraycopy(binaryValue, 0, fullBytes, 0, binaryValue.length);
            return fullBytes;
        }
        return binaryValue;
    }

    /**
     * Increments the byte array by one.
     *
     * @param binaryValue the value that should be increased.
     * @return increased binaryValue.
     */
    public static byte[] increaseByOne(byte[] binaryValue) {
        // No carry is needed, so the last byte of a copy is bumped: {01 02} becomes {01 03}, and
        // the input is left unchanged.
        if (binaryValue.length > 0 && binaryValue[binaryValue.length - 1] != ONE_BYTE) {
            byte[] increased = binaryValue.clone();
            ++increased[increased.length - 1];
            return increased;
        } else {
            boolean allOnes = true;
            for (byte b : binaryValue) {
                if (b != ONE_BYTE) {
                    allOnes = false;
                    break;
                }
            }
            // All 0xFF bytes, and the empty array, have no larger value of the same length, so an
            // empty array is returned.
            if (allOnes) {
                return new byte[0];
            } else {
                // carry
                byte[] increased = new BigInteger(1, binaryValue).add(BigInteger.ONE).toByteArray();
                // Leading zeros are restored so the result keeps the input length, giving {00 01
                // 00}.
                if (increased.length < binaryValue.length) {
                    // padding leading zeros
                    return Bytes.padHead(increased, binaryValue.length - increased.length);
                } else {
                    return Arrays.copyOfRange(increased, increased.length - binaryValue.length, increased.length);
                }
            }
        }
    }

    /**
     * Function to convert a value into internal representation if a matching type conversion exists.
     * e.g. convert java.sql.Timestamp to org.apache.flink.table.data.TimestampData.
     *
     * @param external an instances of primitive type.
     * @param dataType specified dataType.
     * @return instance of dataType.
     */
    public static Object convertFromExternal(Object external, DataType dataType) {
        // null maps to null for every type.
        if (external == null) {
            return null;
        }
        LogicalType logicalType = dataType.getLogicalType();
        switch (dataType.getLogicalType().getTypeRoot()) {
            case CHAR:
            case VARCHAR:
                if (external instanceof String) {
                    return StringData.fromString((String) external);
                }
                break;
            case DECIMAL:
                DecimalType decType = (DecimalType) logicalType;
                if (external instanceof BigDecimal) {
                    return DecimalData.fromBigDecimal((BigDecimal) external, decType.getPrecision(), decType.getScale());
                }
                // A Long is taken as the unscaled value, so 12345 with scale 2 is 123.45.
                if (external instanceof Long) {
                    return DecimalData.fromUnscaledLong((Long) external, decType.getPrecision(), decType.getScale());
                }
                break;
            case TIMESTAMP_WITHOUT_TIME_ZONE:
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                if (external instanceof Timestamp) {
                    return TimestampData.fromTimestamp((Timestamp) external);
                }
                if (external instanceof LocalDateTime) {
                    return TimestampData.fromLocalDateTime((LocalDateTime) external);
                }
                if (external instanceof Instant) {
                    return TimestampData.fromInstant((Instant) external);
                }
                // A Long is read as epoch milliseconds.
                if (external instanceof Long) {
                    return TimestampData.fromEpochMillis((Long) external);
                }
                break;
            case DATE:
                if (external instanceof LocalDate) {
                    return DateTimeUtils.toInternal((LocalDate) external);
                }
                if (external instanceof Date) {
                    return DateTimeUtils.toInternal((Date) external);
                }
                break;
            case TIME_WITHOUT_TIME_ZONE:
                if (external instanceof LocalTime) {
                    return DateTimeUtils.toInternal((LocalTime) external);
                }
                if (external instanceof Time) {
                    return DateTimeUtils.toInternal((Time) external);
                }
                break;
            default:
                break;
        }
        // Values of any other class, and all other types, pass through unchanged.
        return external;
    }
}
