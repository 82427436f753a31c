/*
 * Converts one ODPS column's values in both directions between the ODPS SDK's objects and Flink's
 * table values. A ColumnConverter is built through `of` and holds three things: the column's ODPS
 * type, the Flink logical type it is read or written as, and a time zone. On read,
 * `toFlinkInternal` takes the raw record value, converts it recursively according to the Flink
 * type, and pairs the result with a byte-size estimate. On write, an internal row field, or an
 * external object first turned internal, goes through `toOdps`, which walks the ODPS type and the
 * Flink type side by side, so the two type trees must have the same shape.
 */
package com.alibaba.ververica.connectors.odps.type;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Binary;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Char;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.SimpleJsonValue;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.SimpleStruct;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Struct;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Varchar;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.ArrayTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.MapTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.StructTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.data.ArrayData;
import org.apache.flink.table.data.DecimalData;
import org.apache.flink.table.data.GenericArrayData;
import org.apache.flink.table.data.GenericMapData;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.MapData;
import org.apache.flink.table.data.RowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.data.TimestampData;
import org.apache.flink.table.data.conversion.DataStructureConverter;
import org.apache.flink.table.data.conversion.DataStructureConverters;
import org.apache.flink.table.types.logical.ArrayType;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.flink.table.types.logical.MapType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.table.types.utils.TypeConversions;

/**
 * Converts the values of one ODPS column between the ODPS SDK's forms and Flink's (internal
 * {@code RowData} values, or external Java objects).
 *
 * @param <I> the Flink internal value class
 * @param <E> the Flink external value class
 * @param <O> the ODPS value class
 */
public interface OdpsDataConverter<I, E, O> extends Serializable {

    /** The Flink internal value of field {@code index} of an ODPS record, with its size in bytes. */
    Tuple2<I, Long> toFlinkInternal(ArrayRecord record, int index);

    /** The Flink internal value of a partition value, with its size in bytes. */
    Tuple2<I, Long> parsePartitionColumn(String partitionValue);

    /** The ODPS value of field {@code pos} of a Flink row. */
    O internalToOdps(RowData row, int pos);

    /** The ODPS value of a Flink external value (as a {@code Row} holds it). */
    O externalToOdps(E value);

    /** The converter of a column of type {@code typeInfo} read as {@code logicalType}. */
    static OdpsDataConverter<Object, Object, Object> of(TypeInfo typeInfo, LogicalType logicalType, ZoneId zoneId) {
        // The zone may be null here; the constructor then uses the JVM's default zone.
        return new ColumnConverter(typeInfo, logicalType, zoneId);
    }

    /** The converter of one column; timestamps without time zone are read in {@code zoneId}. */
    class ColumnConverter implements OdpsDataConverter<Object, Object, Object> {

        private static final long serialVersionUID = 1L;

        /**
         * The ODPS type is kept in a serializable wrapper because the converter is Serializable.
         * It is turned back into a TypeInfo on every write call.
         */
        private final SerializableOdpsTypeInfo<?> typeInfo;
        private final LogicalType logicalType;
        private final ZoneId zoneId;
        /**
         * This field is transient and built lazily by `externalToOdps`. A deserialized converter
         * therefore rebuilds it on its first external write.
         */
        private transient DataStructureConverter<Object, Object> externalConverter;

        ColumnConverter(TypeInfo typeInfo, LogicalType logicalType, ZoneId zoneId) {
            this.typeInfo = SerializableOdpsTypeInfo.fromTypeInfo(typeInfo);
            this.logicalType = logicalType;
            this.zoneId = zoneId == null ? ZoneId.systemDefault() : zoneId;
        }

        @Override
        public Tuple2<Object, Long> toFlinkInternal(ArrayRecord record, int index) {
            // The size is measured on the raw SDK value, not on the converted Flink value.
            Object value = record.get(index);
            return Tuple2.of(toInternal(value, logicalType), sizeOf(value));
        }

        @Override
        public Tuple2<Object, Long> parsePartitionColumn(String value) {
            // A null partition value yields a null field and a size of 0.
            if (value == null) {
                return Tuple2.of(null, 0L);
            }
            Object parsed;
            switch (logicalType.getTypeRoot()) {
                case CHAR:
                case VARCHAR:
                    parsed = StringData.fromString(value);
                    break;
                case TINYINT:
                    // The numeric parses throw NumberFormatException on bad text, for example
                    // "abc" or, for TINYINT, "300".
                    parsed = Byte.valueOf(value);
                    break;
                case SMALLINT:
                    parsed = Short.valueOf(value);
                    break;
                case INTEGER:
                    parsed = Integer.valueOf(value);
                    break;
                case BIGINT:
                    parsed = Long.valueOf(value);
                    break;
                case BOOLEAN:
                    // Boolean.valueOf gives true only for "true" in any case, so text such as
                    // "yes" or "1" becomes false.
                    parsed = Boolean.valueOf(value);
                    break;
                case DATE:
                    // The text must be ISO yyyy-MM-dd. Flink stores DATE internally as an int
                    // count of days since the epoch.
                    parsed = (int) LocalDate.parse(value).toEpochDay();
                    break;
                default:
                    // Any other type, such as DECIMAL or a timestamp, cannot be a partition column
                    // here.
                    throw new TableException("Unsupported partition column type " + logicalType);
            }
            // This size counts characters, not UTF-8 bytes as `sizeOf` does. For example, "20"
            // gives 2.
            return Tuple2.of(parsed, (long) value.length());
        }

        @Override
        public Object internalToOdps(RowData row, int pos) {
            // A field getter is built on every call. A null field yields null, and `toOdps` then
            // returns null.
            return toOdps(RowData.createFieldGetter(logicalType, pos).getFieldOrNull(row), typeInfo.toTypeInfo(),
                    logicalType);
        }

        @Override
        public Object externalToOdps(Object value) {
            if (externalConverter == null) {
                externalConverter = DataStructureConverters.getConverter(
                        TypeConversions.fromLogicalToDataType(logicalType));
                // The converter is opened once with the thread's context class loader before its
                // first use.
                externalConverter.open(Thread.currentThread().getContextClassLoader());
            }
            // The external value is first turned into Flink's internal form, so both write paths
            // share `toOdps`.
            return toOdps(externalConverter.toInternalOrNull(value), typeInfo.toTypeInfo(), logicalType);
        }

        /**
         * Dispatches on the Flink type root. Arrays, maps and rows recurse with their child types,
         * and a null at any depth stays null.
         */
        private Object toInternal(Object value, LogicalType type) {
            if (value == null) {
                return null;
            }
            switch (type.getTypeRoot()) {
                case CHAR:
                case VARCHAR:
                    // A byte[] is taken as UTF-8 bytes. Any other value, such as an ODPS Varchar,
                    // Char or JSON value, goes through its toString.
                    return value instanceof byte[]
                            ? StringData.fromBytes((byte[]) value) : StringData.fromString(value.toString());
                case BINARY:
                case VARBINARY:
                    // An ODPS Binary is unwrapped to its byte array. Any other value, for example
                    // a byte[] already, passes through unchanged.
                    return value instanceof Binary ? ((Binary) value).data() : value;
                case DECIMAL:
                    DecimalType decimal = (DecimalType) type;
                    // DecimalData.fromBigDecimal rescales to the Flink scale and returns null when
                    // the value needs more digits than the Flink precision allows.
                    return DecimalData.fromBigDecimal((BigDecimal) value, decimal.getPrecision(), decimal.getScale());
                case DATE:
                    return (int) (value instanceof LocalDate
                            ? (LocalDate) value : ((java.sql.Date) value).toLocalDate()).toEpochDay();
                case TIMESTAMP_WITHOUT_TIME_ZONE:
                    // A LocalDateTime is kept as the same wall-clock time. Any other value is
                    // first made an Instant and then shown in the converter's zone. For example,
                    // epoch second 0 read with zone +08:00 becomes 08:00 on the epoch day.
                    return value instanceof LocalDateTime
                            ? TimestampData.fromLocalDateTime((LocalDateTime) value)
                            : TimestampData.fromLocalDateTime(LocalDateTime.ofInstant(toInstant(value), zoneId));
                case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                    // No zone applies here: Flink keeps the instant itself.
                    return TimestampData.fromInstant(toInstant(value));
                case ARRAY:
                    List<?> list = (List<?>) value;
                    Object[] elements = new Object[list.size()];
                    for (int i = 0; i < elements.length; i++) {
                        elements[i] = toInternal(list.get(i), ((ArrayType) type).getElementType());
                    }
                    return new GenericArrayData(elements);
                case MAP:
                    MapType mapType = (MapType) type;
                    // The LinkedHashMap keeps the SDK map's iteration order. If two keys convert
                    // to equal values, the later entry wins.
                    Map<Object, Object> map = new LinkedHashMap<>();
                    ((Map<?, ?>) value).forEach((k, v) -> map.put(
                            toInternal(k, mapType.getKeyType()), toInternal(v, mapType.getValueType())));
                    return new GenericMapData(map);
                case ROW:
                    RowType rowType = (RowType) type;
                    // Struct fields are read by position, so the ODPS field i must match the Flink
                    // row field i.
                    Struct struct = (Struct) value;
                    GenericRowData row = new GenericRowData(rowType.getFieldCount());
                    for (int i = 0; i < rowType.getFieldCount(); i++) {
                        row.setField(i, toInternal(struct.getFieldValue(i), rowType.getTypeAt(i)));
                    }
                    return row;
                default:
                    // Numbers, booleans and other values already in Flink's internal form pass
                    // unchanged.
                    return value;
            }
        }

        /**
         * Dispatches on the ODPS type rather than the Flink type because several ODPS types share
         * one Flink type; for example, STRING and JSON both read as VARCHAR. The Flink type is
         * still needed for element getters and to decide how timestamps are interpreted.
         */
        private Object toOdps(Object value, TypeInfo odpsType, LogicalType type) {
            if (value == null) {
                return null;
            }
            switch (odpsType.getOdpsType()) {
                case STRING:
                    // A StringData's toString gives the Java string, which ODPS STRING takes as
                    // is.
                    return value.toString();
                case VARCHAR:
                    return new Varchar(value.toString());
                case CHAR:
                    return new Char(value.toString());
                case JSON:
                    return new SimpleJsonValue(value.toString());
                case BINARY:
                    return new Binary((byte[]) value);
                case DECIMAL:
                    return ((DecimalData) value).toBigDecimal();
                case DATE:
                    // The int is Flink's day count since the epoch.
                    return LocalDate.ofEpochDay((Integer) value);
                case DATETIME:
                    // DATETIME receives a ZonedDateTime, TIMESTAMP an Instant, and TIMESTAMP_NTZ a
                    // plain wall-clock LocalDateTime.
                    return toZoned((TimestampData) value, type);
                case TIMESTAMP:
                    return toZoned((TimestampData) value, type).toInstant();
                case TIMESTAMP_NTZ:
                    return ((TimestampData) value).toLocalDateTime();
                case ARRAY:
                    ArrayData array = (ArrayData) value;
                    LogicalType elementType = ((ArrayType) type).getElementType();
                    // The element getter reads elements of the Flink element type and returns null
                    // for null slots.
                    ArrayData.ElementGetter getter = ArrayData.createElementGetter(elementType);
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        list.add(toOdps(getter.getElementOrNull(array, i),
                                ((ArrayTypeInfo) odpsType).getElementTypeInfo(), elementType));
                    }
                    return list;
                case MAP:
                    MapData mapData = (MapData) value;
                    MapType mapType = (MapType) type;
                    MapTypeInfo mapTypeInfo = (MapTypeInfo) odpsType;
                    ArrayData.ElementGetter keyGetter = ArrayData.createElementGetter(mapType.getKeyType());
                    ArrayData.ElementGetter valueGetter = ArrayData.createElementGetter(mapType.getValueType());
                    Map<Object, Object> map = new LinkedHashMap<>();
                    // A Flink map holds keys and values in two parallel arrays, so position i of
                    // each forms one entry.
                    for (int i = 0; i < mapData.size(); i++) {
                        map.put(toOdps(keyGetter.getElementOrNull(mapData.keyArray(), i),
                                        mapTypeInfo.getKeyTypeInfo(), mapType.getKeyType()),
                                toOdps(valueGetter.getElementOrNull(mapData.valueArray(), i),
                                        mapTypeInfo.getValueTypeInfo(), mapType.getValueType()));
                    }
                    return map;
                case STRUCT:
                    RowType rowType = (RowType) type;
                    StructTypeInfo structType = (StructTypeInfo) odpsType;
                    List<Object> values = new ArrayList<>();
                    // Flink field i is paired with ODPS struct field i by index; names are not
                    // compared.
                    for (int i = 0; i < rowType.getFieldCount(); i++) {
                        values.add(toOdps(RowData.createFieldGetter(rowType.getTypeAt(i), i)
                                        .getFieldOrNull((RowData) value),
                                structType.getFieldTypeInfos().get(i), rowType.getTypeAt(i)));
                    }
                    return new SimpleStruct(structType, values);
                default:
                    // Numeric and boolean values pass unchanged, since their Flink and ODPS Java
                    // types coincide.
                    return value;
            }
        }

        /**
         * A local-time-zone value is an instant shown in the zone. A value without time zone is a
         * wall-clock time taken as being in the zone. With zone +08:00, the instant 02:00Z and the
         * wall clock 10:00 both give 10:00+08:00.
         */
        private ZonedDateTime toZoned(TimestampData timestamp, LogicalType type) {
            return type.getTypeRoot() == LogicalTypeRoot.TIMESTAMP_WITH_LOCAL_TIME_ZONE
                    ? timestamp.toInstant().atZone(zoneId)
                    : timestamp.toLocalDateTime().atZone(zoneId);
        }

        private static Instant toInstant(Object value) {
            // java.sql.Timestamp must be tested before its superclass Date, because Date.getTime
            // would drop the sub-millisecond nanos. Any other value is cast to Instant, so an
            // unexpected type throws ClassCastException.
            if (value instanceof ZonedDateTime) {
                return ((ZonedDateTime) value).toInstant();
            } else if (value instanceof java.sql.Timestamp) {
                return ((java.sql.Timestamp) value).toInstant();
            } else if (value instanceof Date) {
                return Instant.ofEpochMilli(((Date) value).getTime());
            }
            return (Instant) value;
        }

        /**
         * This is a rough size. It gives byte arrays their length and strings their UTF-8 length,
         * so "é" gives 2. Every other non-null value, nested collections and decimals included,
         * counts as 8.
         */
        private static long sizeOf(Object value) {
            if (value == null) {
                return 0L;
            } else if (value instanceof byte[]) {
                return ((byte[]) value).length;
            } else if (value instanceof String) {
                return ((String) value).getBytes(StandardCharsets.UTF_8).length;
            }
            return 8L;
        }
    }
}
