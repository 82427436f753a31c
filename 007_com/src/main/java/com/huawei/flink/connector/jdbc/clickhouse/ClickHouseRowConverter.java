/*
 * Converts between ClickHouse JDBC values and Flink's internal row data, adding handling for
 * strings that arrive as UUID objects and for arrays of six primitive element types and of
 * strings. createInternalConverter builds per-type functions that read result values into internal
 * form. createExternalConverter builds per-type functions that bind a row field to a prepared
 * statement parameter. Any type or array element type not matched falls back to the parent class's
 * converter.
 */
package com.huawei.flink.connector.jdbc.clickhouse;

import java.sql.Array;
import java.util.UUID;

import org.apache.flink.connector.jdbc.core.database.dialect.AbstractDialectConverter;
import org.apache.flink.table.data.GenericArrayData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.types.logical.ArrayType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.RowType;

public class ClickHouseRowConverter extends AbstractDialectConverter {

    private static final long serialVersionUID = 1L;

    @Override
    public String converterName() {
        return "ClickHouse";
    }

    public ClickHouseRowConverter(RowType rowType) {
        super(rowType);
    }

    @Override
    protected AbstractDialectConverter.JdbcDeserializationConverter createInternalConverter(LogicalType type) {
        switch (type.getTypeRoot()) {
            case VARCHAR:
                // Accepts a UUID, turned through toString into its standard text form, or a
                // String; any other object fails the cast with ClassCastException.
                return val -> {
                    if (val instanceof UUID) {
                        return StringData.fromString(val.toString());
                    } else {
                        return StringData.fromString((String) val);
                    }
                };
            case ARRAY:
                LogicalType elementType = ((ArrayType) type).getElementType();
                switch (elementType.getTypeRoot()) {
                    case INTEGER:
                        // Each array case requires getArray() to return a primitive array of
                        // exactly the matching type (int[] here, long[] for BIGINT and so on) for
                        // GenericArrayData to wrap; a boxed array such as Integer[] would throw
                        // ClassCastException.
                        return val -> new GenericArrayData((int[]) ((Array) val).getArray());
                    case BIGINT:
                        return val -> new GenericArrayData((long[]) ((Array) val).getArray());
                    case FLOAT:
                        return val -> new GenericArrayData((float[]) ((Array) val).getArray());
                    case DOUBLE:
                        return val -> new GenericArrayData((double[]) ((Array) val).getArray());
                    case BOOLEAN:
                        return val -> new GenericArrayData((boolean[]) ((Array) val).getArray());
                    case SMALLINT:
                        return val -> new GenericArrayData((short[]) ((Array) val).getArray());
                    case VARCHAR:
                        // String elements are copied one by one into StringData, because Flink's
                        // internal arrays hold StringData rather than java.lang.String; for
                        // example {"a","b"} becomes a two-element GenericArrayData of StringData.
                        return val -> {
                            String[] strings = (String[]) ((Array) val).getArray();
                            StringData[] dst = new StringData[strings.length];
                            for (int i = 0; i < strings.length; i++) {
                                dst[i] = StringData.fromString(strings[i]);
                            }
                            return new GenericArrayData(dst);
                        };
                    default:
                        // Arrays of other element types, such as DECIMAL or TIMESTAMP, are left to
                        // the parent converter.
                        return super.createInternalConverter(type);
                }
            default:
                return super.createInternalConverter(type);
        }
    }

    @Override
    protected AbstractDialectConverter.JdbcSerializationConverter createExternalConverter(LogicalType type) {
        // Each array case turns the row's internal array back into a plain Java array and passes
        // it to setObject, leaving the JDBC driver to bind it.
        switch (type.getTypeRoot()) {
            case ARRAY:
                LogicalType elementType = ((ArrayType) type).getElementType();
                switch (elementType.getTypeRoot()) {
                    case INTEGER:
                        // toIntArray and its siblings produce primitive arrays, mirroring the
                        // types the read side casts to.
                        return (val, index, statement) -> statement.setObject(index, val.getArray(index).toIntArray());
                    case BIGINT:
                        return (val, index, statement) -> statement.setObject(index, val.getArray(index).toLongArray());
                    case FLOAT:
                        return (val, index, statement) -> statement.setObject(index, val.getArray(index).toFloatArray());
                    case DOUBLE:
                        return  (val, index, statement) -> statement.setObject(index, val.getArray(index).toDoubleArray());
                    case BOOLEAN:
                        return (val, index, statement) -> statement.setObject(index, val.getArray(index).toBooleanArray());
                    case SMALLINT:
                        return (val, index, statement) -> statement.setObject(index, val.getArray(index).toShortArray());
                    case VARCHAR:
                        return (val, index, statement) -> {
                            // StringData elements are converted back to java.lang.String one at a
                            // time; the array is fetched from the row again on every pass rather
                            // than held in a local.
                            String[] strings = new String[val.getArray(index).size()];
                            for (int i = 0; i < val.getArray(index).size(); i++) {
                                strings[i] = val.getArray(index).getString(i).toString();
                            }
                            statement.setObject(index, strings);
                        };
                    default:
                        return super.createExternalConverter(type);
                }
            default:
                return super.createExternalConverter(type);
        }
    }
}
