/*
 * Converts Flink internal rows into JDBC statement parameters for writing to ClickHouse; it gives
 * no read path. Array columns are rebuilt as nested Object[] by a recursive helper and bound with
 * setObject, TIME columns are rejected, and all other types go to the base class converters.
 */
package org.apache.flink.connector.jdbc.internal.converter;

import org.apache.flink.connector.jdbc.converter.AbstractJdbcRowConverter;
import org.apache.flink.table.data.ArrayData;
import org.apache.flink.table.types.logical.ArrayType;
import org.apache.flink.table.types.logical.LogicalType;
import org.apache.flink.table.types.logical.LogicalTypeRoot;
import org.apache.flink.table.types.logical.RowType;

/**
 * Runtime converter that responsible to convert between JDBC object and Flink internal object for
 * ClickHouse.
 */
public class ClickHouseRowConverter extends AbstractJdbcRowConverter {

    private static final long serialVersionUID = 1L;

    @Override
    public String converterName() {
        return "ClickHouse";
    }

    public ClickHouseRowConverter(RowType rowType) {
        super(rowType);
    }

    @Override
    protected JdbcDeserializationConverter createInternalConverter(LogicalType type) {
        // Reading from ClickHouse is not supported
        return val -> {
            throw new UnsupportedOperationException("Read clickhouse is not yet supported.");
        };
    }

    @Override
    protected JdbcSerializationConverter createExternalConverter(LogicalType type) {
        LogicalTypeRoot root = type.getTypeRoot();
        if (root == LogicalTypeRoot.ARRAY) {
            return (val, index, statement) -> {
                // The cast holds because this lambda is only returned when the type root is ARRAY.
                LogicalType arrayElementType = ((ArrayType) type).getElementType();
                ArrayData arrayData = val.getArray(index);
                Object[] clickHouseArrayData =
                        constructArrayFromArrayData(arrayData, arrayElementType);
                // Nested arrays are passed as Object[] elements inside the outer Object[].
                statement.setObject(index, clickHouseArrayData);
            };
        }
        if (root == LogicalTypeRoot.TIME_WITHOUT_TIME_ZONE) {
            // Thrown while the converter is being built, not when a row is written.
            throw new UnsupportedOperationException("Unsupported type:" + type);
        }
        return super.createExternalConverter(type);
    }

    /**
     * Recurses once per nesting level. For ARRAY<ARRAY<INT>> holding [[1,2],[3]], it returns
     * Object[]{Object[]{1,2}, Object[]{3}}.
     */
    private Object[] constructArrayFromArrayData(
            ArrayData arrayData, LogicalType arrayElementType) {
        Object[] array = new Object[arrayData.size()];
        if (arrayElementType.getTypeRoot() == LogicalTypeRoot.ARRAY) {
            for (int i = 0; i < arrayData.size(); i++) {
                array[i] =
                        constructArrayFromArrayData(
                                arrayData.getArray(i),
                                ((ArrayType) arrayElementType).getElementType());
            }
        } else {
            // The getter returns values in Flink's internal form as stored in ArrayData, and null
            // for null elements.
            ArrayData.ElementGetter elementGetter =
                    ArrayData.createElementGetter(arrayElementType);
            for (int i = 0; i < array.length; i++) {
                array[i] = elementGetter.getElementOrNull(arrayData, i);
            }
        }
        return array;
    }
}
