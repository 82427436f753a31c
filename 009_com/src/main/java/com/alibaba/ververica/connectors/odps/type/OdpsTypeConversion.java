/*
 * Maps column types between ODPS and Flink in both directions with two recursive switches, one per
 * direction, and throws TableException on types they do not handle. The two mappings are not
 * inverses of each other. JSON reads as VARCHAR(MAX), which maps back to STRING. TIMESTAMP_NTZ
 * reads as TIMESTAMP(9), which maps back to TIMESTAMP. The interval types can be read but not
 * mapped back.
 */
package com.alibaba.ververica.connectors.odps.type;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.shaded.odps.com.aliyun.odps.type.ArrayTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.CharTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.DecimalTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.MapTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.StructTypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfoFactory;
import org.apache.flink.shaded.odps.com.aliyun.odps.type.VarcharTypeInfo;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.types.logical.ArrayType;
import org.apache.flink.table.types.logical.BigIntType;
import org.apache.flink.table.types.logical.BooleanType;
import org.apache.flink.table.types.logical.CharType;
import org.apache.flink.table.types.logical.DateType;
import org.apache.flink.table.types.logical.DayTimeIntervalType;
import org.apache.flink.table.types.logical.DecimalType;
import org.apache.flink.table.types.logical.DoubleType;
import org.apache.flink.table.types.logical.FloatType;
import org.apache.flink.table.types.logical.IntType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.MapType;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.table.types.logical.SmallIntType;
import org.apache.flink.table.types.logical.TimestampType;
import org.apache.flink.table.types.logical.TinyIntType;
import org.apache.flink.table.types.logical.VarBinaryType;
import org.apache.flink.table.types.logical.VarCharType;
import org.apache.flink.table.types.logical.YearMonthIntervalType;

/** Maps ODPS column types to Flink logical types and back. */
public class OdpsTypeConversion {

    /** ODPS DATETIME holds milliseconds, TIMESTAMP nanoseconds. */
    public static LogicalType odpsTypeInfoToLogicalType(TypeInfo typeInfo) {
        // Dispatches on the ODPS type. Arrays, maps and structs recurse into their child types.
        switch (typeInfo.getOdpsType()) {
            case BOOLEAN:
                return new BooleanType();
            case TINYINT:
                return new TinyIntType();
            case SMALLINT:
                return new SmallIntType();
            case INT:
                return new IntType();
            case BIGINT:
                return new BigIntType();
            case FLOAT:
                return new FloatType();
            case DOUBLE:
                return new DoubleType();
            case STRING:
            case JSON:
                // JSON columns look like plain strings on the Flink side.
                return new VarCharType(VarCharType.MAX_LENGTH);
            case VARCHAR:
                // The ODPS VARCHAR and CHAR lengths carry over unchanged.
                return new VarCharType(((VarcharTypeInfo) typeInfo).getLength());
            case CHAR:
                return new CharType(((CharTypeInfo) typeInfo).getLength());
            case BINARY:
                return new VarBinaryType(VarBinaryType.MAX_LENGTH);
            case DECIMAL:
                DecimalTypeInfo decimal = (DecimalTypeInfo) typeInfo;
                // The precision is capped at Flink's maximum of 38 while the scale is kept. For
                // example, ODPS decimal(54,18) becomes DECIMAL(38,18).
                return new DecimalType(
                        Math.min(decimal.getPrecision(), DecimalType.MAX_PRECISION), decimal.getScale());
            case DATE:
                return new DateType();
            case DATETIME:
                // DATETIME maps to millisecond precision.
                return new TimestampType(3);
            case TIMESTAMP:
            case TIMESTAMP_NTZ:
                // Both map to nanosecond precision without time zone, so the two ODPS kinds are
                // not told apart in Flink.
                return new TimestampType(9);
            case INTERVAL_DAY_TIME:
                return new DayTimeIntervalType(DayTimeIntervalType.DayTimeResolution.DAY_TO_SECOND);
            case INTERVAL_YEAR_MONTH:
                return new YearMonthIntervalType(YearMonthIntervalType.YearMonthResolution.YEAR_TO_MONTH);
            case ARRAY:
                return new ArrayType(odpsTypeInfoToLogicalType(((ArrayTypeInfo) typeInfo).getElementTypeInfo()));
            case MAP:
                MapTypeInfo map = (MapTypeInfo) typeInfo;
                return new MapType(
                        odpsTypeInfoToLogicalType(map.getKeyTypeInfo()),
                        odpsTypeInfoToLogicalType(map.getValueTypeInfo()));
            case STRUCT:
                StructTypeInfo struct = (StructTypeInfo) typeInfo;
                List<RowType.RowField> fields = new ArrayList<>();
                // Struct fields keep their ODPS names and order.
                for (int i = 0; i < struct.getFieldCount(); i++) {
                    fields.add(new RowType.RowField(
                            struct.getFieldNames().get(i),
                            odpsTypeInfoToLogicalType(struct.getFieldTypeInfos().get(i))));
                }
                return new RowType(fields);
            default:
                throw new TableException("Unsupported ODPS type " + typeInfo.getTypeName());
        }
    }

    /** TIMESTAMP up to precision 3 becomes DATETIME, finer ones TIMESTAMP; VARCHAR(MAX) STRING. */
    public static TypeInfo logicalTypeToOdpsTypeInfo(LogicalType logicalType) {
        // Dispatches on the Flink type root, recursing for ARRAY, MAP and ROW.
        switch (logicalType.getTypeRoot()) {
            case BOOLEAN:
                return TypeInfoFactory.BOOLEAN;
            case TINYINT:
                return TypeInfoFactory.TINYINT;
            case SMALLINT:
                return TypeInfoFactory.SMALLINT;
            case INTEGER:
                return TypeInfoFactory.INT;
            case BIGINT:
                return TypeInfoFactory.BIGINT;
            case FLOAT:
                return TypeInfoFactory.FLOAT;
            case DOUBLE:
                return TypeInfoFactory.DOUBLE;
            case CHAR:
                int charLength = ((CharType) logicalType).getLength();
                // Up to 255 characters, CHAR keeps its length: CHAR(10) gives char(10), while
                // CHAR(300) gives STRING.
                return charLength <= 255 ? TypeInfoFactory.getCharTypeInfo(charLength) : TypeInfoFactory.STRING;
            case VARCHAR:
                int length = ((VarCharType) logicalType).getLength();
                // VARCHAR(65535) gives varchar(65535), while VARCHAR(65536) or longer, including
                // VARCHAR(MAX), gives STRING.
                return length <= 65535 ? TypeInfoFactory.getVarcharTypeInfo(length) : TypeInfoFactory.STRING;
            case BINARY:
            case VARBINARY:
                // The Flink length is dropped: every binary type maps to ODPS BINARY.
                return TypeInfoFactory.BINARY;
            case DECIMAL:
                DecimalType decimal = (DecimalType) logicalType;
                return TypeInfoFactory.getDecimalTypeInfo(decimal.getPrecision(), decimal.getScale());
            case DATE:
                return TypeInfoFactory.DATE;
            case TIMESTAMP_WITHOUT_TIME_ZONE:
                // TIMESTAMP(3) or coarser gives DATETIME; TIMESTAMP(6) or TIMESTAMP(9) gives
                // TIMESTAMP. Nothing here produces TIMESTAMP_NTZ.
                return ((TimestampType) logicalType).getPrecision() <= 3
                        ? TypeInfoFactory.DATETIME : TypeInfoFactory.TIMESTAMP;
            case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                // Every precision of a local-time-zone timestamp maps to TIMESTAMP.
                return TypeInfoFactory.TIMESTAMP;
            case ARRAY:
                return TypeInfoFactory.getArrayTypeInfo(
                        logicalTypeToOdpsTypeInfo(((ArrayType) logicalType).getElementType()));
            case MAP:
                MapType map = (MapType) logicalType;
                return TypeInfoFactory.getMapTypeInfo(
                        logicalTypeToOdpsTypeInfo(map.getKeyType()), logicalTypeToOdpsTypeInfo(map.getValueType()));
            case ROW:
                RowType row = (RowType) logicalType;
                // Field names and converted field types are paired in row order.
                return TypeInfoFactory.getStructTypeInfo(
                        row.getFieldNames(),
                        row.getChildren().stream()
                                .map(OdpsTypeConversion::logicalTypeToOdpsTypeInfo)
                                .collect(Collectors.toList()));
            default:
                // TIME, MULTISET and both interval types reach this case, even though intervals
                // are readable in the other direction.
                throw new TableException("Unsupported Flink type " + logicalType + " for ODPS");
        }
    }

    private OdpsTypeConversion() {}
}
