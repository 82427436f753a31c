/*
 * Checks ClickHouseRowConverter in three ways. Binding a row into a statement is observed through
 * a dynamic-proxy FieldNamedPreparedStatement that records each setter call as text and keeps the
 * raw bound value. A TIME column is rejected when the converter is built. Reading from a ResultSet
 * fails with a fixed message.
 */
package org.apache.flink.connector.jdbc.internal.converter;

import org.apache.flink.connector.jdbc.statement.FieldNamedPreparedStatement;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.data.GenericArrayData;
import org.apache.flink.table.data.GenericRowData;
import org.apache.flink.table.data.StringData;
import org.apache.flink.table.types.logical.RowType;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J1: binding a row for a ClickHouse insert, and the rules it rests on. */
class ClickHouseRowConverterTest {

    /**
     * Turns DataTypes fields into the logical RowType the converter constructor takes.
     */
    private static RowType rowType(DataTypes.Field... fields) {
        return (RowType) DataTypes.ROW(fields).getLogicalType();
    }

    /** A statement double that records each call as "method index value", arrays deep. */
    private static FieldNamedPreparedStatement recording(
            List<String> calls, List<Object> values) {
        // Every interface method goes to one handler that reads args[0] as the index and args[1]
        // as the value. Raw values go into values; an Object[] goes into calls as deepToString, so
        // a nested array prints as [[1, 2], [3, null]]. The handler returns null, matching the
        // setters' void result.
        return (FieldNamedPreparedStatement)
                Proxy.newProxyInstance(
                        FieldNamedPreparedStatement.class.getClassLoader(),
                        new Class<?>[] {FieldNamedPreparedStatement.class},
                        (proxy, method, args) -> {
                            values.add(args[1]);
                            Object value =
                                    args[1] instanceof Object[]
                                            ? Arrays.deepToString((Object[]) args[1])
                                            : args[1];
                            calls.add(method.getName() + " " + args[0] + " " + value);
                            return null;
                        });
    }

    @Test
    void bindsNestedArraysAsObjectArraysScalarsAndNulls() throws Exception {
        // Four columns cover a nested array, a flat array, a scalar string and a nullable int.
        ClickHouseRowConverter converter =
                new ClickHouseRowConverter(
                        rowType(
                                DataTypes.FIELD(
                                        "matrix", DataTypes.ARRAY(DataTypes.ARRAY(DataTypes.INT()))),
                                DataTypes.FIELD("tags", DataTypes.ARRAY(DataTypes.STRING())),
                                DataTypes.FIELD("name", DataTypes.STRING()),
                                DataTypes.FIELD("amount", DataTypes.INT())));
        // Row values: matrix [[1, 2], [3, null]], tags [a, null], name "ck" and amount null. Nulls
        // appear both inside arrays and as a whole field.
        GenericRowData row =
                GenericRowData.of(
                        new GenericArrayData(
                                new Object[] {
                                    new GenericArrayData(new Integer[] {1, 2}),
                                    new GenericArrayData(new Integer[] {3, null})
                                }),
                        new GenericArrayData(new Object[] {StringData.fromString("a"), null}),
                        StringData.fromString("ck"),
                        null);
        List<String> calls = new ArrayList<>();
        List<Object> values = new ArrayList<>();

        converter.toExternal(row, recording(calls, values));

        // Indices start at 0. Both arrays, including the inner arrays of matrix, are bound with
        // setObject as Object[]; the string goes through setString; the null int becomes setNull
        // with java.sql.Types.INTEGER.
        assertEquals(
                Arrays.asList(
                        "setObject 0 [[1, 2], [3, null]]",
                        "setObject 1 [a, null]",
                        "setString 2 ck",
                        "setNull 3 " + Types.INTEGER),
                calls);
        // leaf elements keep Flink's internal form
        assertEquals(StringData.fromString("a"), ((Object[]) values.get(1))[0]);
    }

    @Test
    void timeColumnIsRejectedWhenBuilt() {
        // The TIME type is refused by the constructor, before any row is bound.
        assertThrows(
                UnsupportedOperationException.class,
                () -> new ClickHouseRowConverter(rowType(DataTypes.FIELD("t", DataTypes.TIME()))));
    }

    @Test
    void readingFailsOnTheFirstValue() {
        ClickHouseRowConverter converter =
                new ClickHouseRowConverter(rowType(DataTypes.FIELD("id", DataTypes.INT())));
        // Every ResultSet method returns 7, so the expected exception cannot come from the result
        // set.
        ResultSet resultSet =
                (ResultSet)
                        Proxy.newProxyInstance(
                                ResultSet.class.getClassLoader(),
                                new Class<?>[] {ResultSet.class},
                                (proxy, method, args) -> 7);

        UnsupportedOperationException e =
                assertThrows(
                        UnsupportedOperationException.class, () -> converter.toInternal(resultSet));
        // The message is fixed, so this also pins its exact text.
        assertEquals("Read clickhouse is not yet supported.", e.getMessage());
    }
}
