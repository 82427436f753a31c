package com.huawei.flink.connector.jdbc.clickhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.ResultSetMetaData;

import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.catalog.ObjectPath;
import org.junit.jupiter.api.Test;

/** J3: ClickHouse type names of result-set metadata to Flink types. */
class ClickHouseTypeMapperTest {
    // column i: type name, precision, scale, as clickhouse-jdbc 0.3.2 reports them on clickhouse-server 18.16
    // (DateTime with its display width 19 as precision; a Nullable(Int32) column is reported as Int32)
    private static final Object[][] COLUMNS = {
        {"Int8", 4, 0}, {"UInt32", 10, 0}, {"UInt64", 19, 0}, {"DateTime", 19, 0}, {"Decimal(10, 2)", 10, 2}};

    @Test
    void mapsExactTypeNames() throws Exception {
        ResultSetMetaData metadata = (ResultSetMetaData) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ResultSetMetaData.class}, (proxy, method, args) -> {
                    Object[] column = COLUMNS[(int) args[0] - 1];
                    return method.getName().equals("getColumnTypeName") ? column[0]
                            : method.getName().equals("getPrecision") ? column[1] : column[2];
                });
        ClickHouseTypeMapper mapper = new ClickHouseTypeMapper();
        ObjectPath path = new ObjectPath("default", "t");
        assertEquals(DataTypes.INT(), mapper.mapping(path, metadata, 1));
        assertEquals(DataTypes.BIGINT(), mapper.mapping(path, metadata, 2));
        assertEquals(DataTypes.DECIMAL(19, 0), mapper.mapping(path, metadata, 3));
        assertEquals(DataTypes.TIMESTAMP(0), mapper.mapping(path, metadata, 4));
        assertThrows(UnsupportedOperationException.class, () -> mapper.mapping(path, metadata, 5));
    }
}
