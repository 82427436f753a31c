/*
 * Moves row data between Flink rows and ODPS records. The two toExternal methods walk a Flink Row
 * or RowData by position. They run each non-partition field through the matching column converter
 * and set it on the given Record by name, retrying with the lowercased name when the record
 * rejects the first name. toInternal goes the other way: it fills a caller-supplied GenericRowData
 * from a record plus a partition spec and sums the per-field sizes the converters report. The
 * private convertField family coerces plain Java values to the class each ODPS type expects,
 * recursing into arrays, maps and structs and sharing one static formatter for floating-point
 * text.
 */
package com.alibaba.ververica.connectors.odps.util;

import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;
import com.alibaba.ververica.connectors.odps.schema.ODPSTableSchema;
import com.alibaba.ververica.connectors.odps.type.OdpsDataConverter;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Binary;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.JsonValue;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.SimpleJsonValue;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.SimpleStruct;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Struct;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Varchar;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.ArrayTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.MapTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.StructTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.types.Row;
import org.apache.flink.util.Preconditions;

/** ODPSRecordConverter converts odps record or flink internal type record. */
public class ODPSRecordConverter {

    /**
     * Shared by every toString call: no grouping separators, at least one integer digit and one to
     * six fraction digits, in the default locale's format. So 3.0 prints as "3.0" and 1.23456789
     * as "1.234568".
     */
    private static NumberFormat nf;

    static {
        nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(1);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(6);
    }

    /**
     * Dispatches on the ODPS type of typeInfo; null passes through for every type, and types
     * without a case are returned unchanged. Container types call back into this method for each
     * element, key, value or struct field.
     */
    private static Object convertField(Object field, TypeInfo typeInfo) {
        // handle null value
        if (null == field) {
            return null;
        }
        switch (typeInfo.getOdpsType()) {
            case BIGINT:
                return toLong(field);
            case INT:
                return toInt(field);
            case SMALLINT:
                return toShort(field);
            case TINYINT:
                return toByte(field);
            case DOUBLE:
                return toDouble(field);
            case FLOAT:
                return toFloat(field);
            case BOOLEAN:
                return toBoolean(field);
            case STRING:
                return toString(field);
            case VARCHAR:
                return toVarchar(field);
            case DATETIME:
            case TIMESTAMP:
                // Both datetime kinds require a LocalDateTime; any other class fails this cast
                // with ClassCastException.
                return Timestamp.valueOf((LocalDateTime) field);

            case BINARY:
                if (field instanceof byte[]) {
                    return new Binary((byte[]) field);
                } else {
                    throw new RuntimeException(
                            "byte[] is expected, but get `" + field + "`.");
                }
            case ARRAY:
                return toArray(field, (ArrayTypeInfo) typeInfo);
            case MAP:
                return toMap(field, (MapTypeInfo) typeInfo);
            case STRUCT:
                return toStruct(field, (StructTypeInfo) typeInfo);
            case JSON:
                return toJson(field);

            default:
                return field;
        }
    }

    /**
     * Widens Byte, Short and Integer and refuses Float and Double, so no fraction is silently
     * dropped. Boolean maps to 1 or 0 and Character to its code unit. Long is handled before the
     * final unboxing cast, so that cast throws ClassCastException for any remaining class, such as
     * String.
     */
    private static long toLong(Object field) {
        if (field instanceof Byte) {
            return ((Byte) field).longValue();
        }
        if (field instanceof Short) {
            return ((Short) field).longValue();
        }
        if (field instanceof Integer) {
            return ((Integer) field).longValue();
        }
        if (field instanceof Long) {
            return (Long) field;
        }
        if (field instanceof Float) {
            throw new ClassCastException(
                    "Float value: " + field + " can not be cast to Long");
        }
        if (field instanceof Double) {
            throw new ClassCastException(
                    "Double value: " + field + " can not be cast to Long");
        }
        if (field instanceof Boolean) {
            return (Boolean) field ? 1L : 0L;
        }
        if (field instanceof Character) {
            return ((Character) field).charValue();
        }
        return (long) field;
    }

    /**
     * Follows the toLong scheme at int width: Long is refused as well, since it may not fit, while
     * a Character's code unit always fits.
     */
    private static int toInt(Object field) {
        if (field instanceof Byte) {
            return ((Byte) field).intValue();
        }
        if (field instanceof Short) {
            return ((Short) field).intValue();
        }
        if (field instanceof Integer) {
            return (Integer) field;
        }
        if (field instanceof Long) {
            throw new ClassCastException(
                    "Long value: " + field + " can not be cast to Integer");
        }
        if (field instanceof Float) {
            throw new ClassCastException(
                    "Float value: " + field + " can not be cast to Integer");
        }
        if (field instanceof Double) {
            throw new ClassCastException(
                    "Double value: " + field + " can not be cast to Integer");
        }
        if (field instanceof Boolean) {
            return (Boolean) field ? 1 : 0;
        }
        if (field instanceof Character) {
            return ((Character) field).charValue();
        }
        return (int) field;
    }

    private static short toShort(Object field) {
        if (field instanceof Byte) {
            return ((Byte) field).shortValue();
        }
        if (field instanceof Short) {
            return (Short) field;
        }
        if (field instanceof Integer) {
            throw new ClassCastException(
                    "Integer value: " + field + " can not be cast to Short");
        }
        if (field instanceof Long) {
            throw new ClassCastException(
                    "Long value: " + field + " can not be cast to Short");
        }
        if (field instanceof Float) {
            throw new ClassCastException(
                    "Float value: " + field + " can not be cast to Short");
        }
        if (field instanceof Double) {
            throw new ClassCastException(
                    "Double value: " + field + " can not be cast to Short");
        }
        if (field instanceof Boolean) {
            return (Boolean) field ? (short) 1 : (short) 0;
        }
        if (field instanceof Character) {
            return (short) ((Character) field).charValue();
        }
        return (short) field;
    }

    /**
     * Byte is the only numeric type accepted here; Boolean still maps to 1 or 0. A Character is
     * truncated to its low eight bits, so 'é' (233) becomes -23.
     */
    private static byte toByte(Object field) {
        if (field instanceof Byte) {
            return (byte) field;
        }
        if (field instanceof Short) {
            throw new ClassCastException(
                    "Short value: " + field + " can not be cast to Byte");
        }
        if (field instanceof Integer) {
            throw new ClassCastException(
                    "Integer value: " + field + " can not be cast to Byte");
        }
        if (field instanceof Long) {
            throw new ClassCastException("Long value: " + field + " can not be cast to Byte");
        }
        if (field instanceof Float) {
            throw new ClassCastException("Float value: " + field + " can not be cast to Byte");
        }
        if (field instanceof Double) {
            throw new ClassCastException("Double value: " + field + " can not be cast to Byte");
        }
        if (field instanceof Boolean) {
            return (Boolean) field ? (byte) 1 : (byte) 0;
        }
        if (field instanceof Character) {
            return (byte) ((Character) field).charValue();
        }
        return (byte) field;
    }

    /**
     * Every numeric wrapper widens to double, so no numeric type is refused; a Long beyond 2^53
     * may lose its low digits.
     */
    private static double toDouble(Object field) {
        if (field instanceof Byte) {
            return ((Byte) field).doubleValue();
        }
        if (field instanceof Short) {
            return ((Short) field).doubleValue();
        }
        if (field instanceof Integer) {
            return (Integer) field;
        }
        if (field instanceof Long) {
            return ((Long) field).doubleValue();
        }
        if (field instanceof Float) {
            return ((Float) field).doubleValue();
        }
        if (field instanceof Double) {
            return (Double) field;
        }
        if (field instanceof Boolean) {
            return (Boolean) field ? 1.0D : 0.0D;
        }
        if (field instanceof Character) {
            return ((Character) field).charValue();
        }
        return (double) field;
    }

    /**
     * Accepts all integer wrappers and Float but refuses Double. Integer and Long values above
     * 2^24 round to the nearest float, for example 16777217 becomes 16777216.0.
     */
    private static float toFloat(Object field) {
        if (field instanceof Byte) {
            return ((Byte) field).floatValue();
        }
        if (field instanceof Short) {
            return ((Short) field).floatValue();
        }
        if (field instanceof Integer) {
            return ((Integer) field).floatValue();
        }
        if (field instanceof Long) {
            return ((Long) field).floatValue();
        }
        if (field instanceof Float) {
            return (Float) field;
        }
        if (field instanceof Double) {
            throw new ClassCastException(
                    "Double value: " + field + " can not be cast to Float");
        }
        if (field instanceof Boolean) {
            return (Boolean) field ? 1.0f : 0.0f;
        }
        if (field instanceof Character) {
            return ((Character) field).charValue();
        }
        return (float) field;
    }

    /**
     * Any nonzero number or character counts as true; a NaN Float or Double is also true because
     * NaN != 0 holds.
     */
    private static boolean toBoolean(Object field) {
        if (field instanceof Byte) {
            return (Byte) field != 0;
        }
        if (field instanceof Short) {
            return (Short) field != 0;
        }
        if (field instanceof Integer) {
            return (Integer) field != 0;
        }
        if (field instanceof Long) {
            return (Long) field != 0L;
        }
        if (field instanceof Float) {
            return (Float) field != 0;
        }
        if (field instanceof Double) {
            return (Double) field != 0;
        }
        if (field instanceof Boolean) {
            return (Boolean) field;
        }
        if (field instanceof Character) {
            return (Character) field != 0;
        }
        return (boolean) field;
    }

    /**
     * Goes through toString, so a Double 2.5 becomes a Varchar holding "2.5".
     */
    private static Varchar toVarchar(Object field) {
        String str = toString(field);
        return new Varchar(str);
    }

    /**
     * d stays 0 unless the value is a Float or Double. Non-floating values, and floating values
     * outside [1e-6, 1e21) such as zero, negatives and NaN, fall through to their own toString.
     * Example: Double 1e-7 gives "1.0E-7", while Float 0.1f widens to 0.10000000149 and nf's
     * six-digit cap prints "0.1".
     */
    private static String toString(Object field) {
        double d = 0;
        if (field instanceof Float) {
            d = ((Float) field).doubleValue();
        } else if (field instanceof Double) {
            d = (double) field;
        }

        if (d >= 1e-6 && d < 1e21) {
            return nf.format(d);
        }
        return field.toString();
    }

    /**
     * Wraps whatever the value's toString returns; no JSON encoding is done here.
     */
    private static JsonValue toJson(Object field) {
        return new SimpleJsonValue(field.toString());
    }

    /**
     * Expects an Object[], so a primitive array such as int[] fails the cast. Each element is
     * converted with the element type, keeping order and nulls.
     */
    private static List<Object> toArray(Object field, ArrayTypeInfo typeInfo) {
        TypeInfo elementTypeInfo = typeInfo.getElementTypeInfo();

        Object[] array = (Object[]) field;
        List<Object> list = new ArrayList<>(array.length);

        for (Object o : array) {
            list.add(convertField(o, elementTypeInfo));
        }

        return list;
    }

    /**
     * Expects a java.util.Map and returns a new HashMap, so entry order is not kept. Keys that
     * become equal after conversion merge into one entry holding the value put last. Example:
     * Integer 1 and Short 1 under a BIGINT key type both become 1L.
     */
    private static Map<Object, Object> toMap(Object field, MapTypeInfo typeInfo) {
        TypeInfo keyTypeInfo = typeInfo.getKeyTypeInfo();
        TypeInfo valueTypeInfo = typeInfo.getValueTypeInfo();

        Map<Object, Object> original = (Map<Object, Object>) field;
        Map<Object, Object> result = new HashMap<>(original.size());

        for (Map.Entry<Object, Object> e : original.entrySet()) {
            result.put(
                    convertField(e.getKey(), keyTypeInfo),
                    convertField(e.getValue(), valueTypeInfo));
        }

        return result;
    }

    /**
     * Expects a Flink Row whose arity equals the struct's field count, otherwise checkState throws
     * IllegalStateException. Field i is converted with the struct's i-th field type, and the
     * values are wrapped with the same typeInfo.
     */
    private static Struct toStruct(Object field, StructTypeInfo typeInfo) {
        int fieldCount = typeInfo.getFieldCount();
        Row row = (Row) field;
        Preconditions.checkState(row.getArity() == fieldCount);
        List<Object> values = new ArrayList<>(fieldCount);

        List<TypeInfo> fieldTypeInfos = typeInfo.getFieldTypeInfos();
        for (int i = 0; i < fieldCount; i++) {
            values.add(convertField(row.getField(i), fieldTypeInfos.get(i)));
        }
        return new SimpleStruct(typeInfo, values);
    }

    /** Serialize {@link Row} to odps {@link Record}. */
    public static Record toExternal(
            Row row,
            Record record,
            String[] fieldNames,
            ODPSTableSchema odpsTableSchema,
            OdpsDataConverter[] columnDataConverters) {
        // Position i of the row, fieldNames and columnDataConverters must describe the same
        // column, and fieldNames needs at least as many entries as the row has fields. Partition
        // columns are skipped because the record carries only data columns.
        for (int i = 0; i < row.getArity(); i++) {
            if (!odpsTableSchema.isPartitionColumn(fieldNames[i])) {
                Object field = columnDataConverters[i].externalToOdps(row.getField(i));
                try {
                    // If the record rejects the name as given, the catch retries once in
                    // lowercase; a second rejection propagates to the caller.
                    record.set(fieldNames[i], field);
                } catch (IllegalArgumentException e) {
                    // we first lowercase all fields when we created odps tables
                    // so we need to put odps field looking for their corresponding lowercase
                    record.set(fieldNames[i].toLowerCase(), field);
                }
            }
        }
        // The same record instance is returned after being filled in place.
        return record;
    }

    /** Serialize {@link RowData} to odps {@link Record}. */
    public static Record toExternal(
            RowData rowData,
            Record record,
            String[] fieldNames,
            ODPSTableSchema odpsTableSchema,
            OdpsDataConverter[] columnDataConverters) {
        // Same flow as the Row variant, except each converter reads position i straight from the
        // RowData.
        for (int i = 0; i < rowData.getArity(); i++) {
            if (!odpsTableSchema.isPartitionColumn(fieldNames[i])) {
                Object field = columnDataConverters[i].internalToOdps(rowData, i);
                try {
                    record.set(fieldNames[i], field);
                } catch (IllegalArgumentException e) {
                    // we first lowercase all fields when we created odps tables
                    // so we need to put odps field looking for their corresponding lowercase
                    record.set(fieldNames[i].toLowerCase(), field);
                }
            }
        }
        return record;
    }

    /** Deserialize odps {@link ArrayRecord} to {@link RowData}. */
    public static Tuple2<RowData, Long> toInternal(
            Record record,
            PartitionSpec spec,
            ODPSColumn[] selectedCols,
            GenericRowData reuse,
            OdpsDataConverter<?, ?, ?>[] converters) {
        // The returned row is reuse itself, overwritten on every call, so a caller that keeps a
        // row across calls must copy it first.
        int fieldLen = selectedCols.length;
        long rowSize = 0;
        // Counts partition columns seen so far. The record holds only data columns, so a selected
        // column's record index is its position minus this count. Example: for selected columns a,
        // dt (partition), b, a reads record index 0, dt comes from spec, and b reads index 2 - 1 =
        // 1.
        int partitionColumnCount = 0;
        for (int idx = 0; idx < fieldLen; ++idx) {
            ODPSColumn column = selectedCols[idx];
            String columnName = column.getName();
            Tuple2<?, Long> field;
            // Partition values are looked up in spec by column name. Data values require record to
            // be an ArrayRecord, else the cast in the else branch throws.
            if (column.isPartition()) {
                // convert partition column string to real value
                field = converters[idx].parsePartitionColumn(spec.get(columnName));
                partitionColumnCount++;
            } else {
                // convert based on data type
                field =
                        converters[idx].toFlinkInternal(
                                (ArrayRecord) record, idx - partitionColumnCount);
            }

            reuse.setField(idx, field.f0);

            // f1 is the size the converter reports for its field; the total is returned beside the
            // row.
            rowSize += field.f1;
        }
        return Tuple2.of(reuse, rowSize);
    }
}
