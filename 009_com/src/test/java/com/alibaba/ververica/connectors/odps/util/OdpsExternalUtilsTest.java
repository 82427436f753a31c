/*
 * Checks how OdpsExternalUtils turns a Flink column list into an ODPS TableSchema, and how it
 * parses the partition option into keys and a sample partition spec. describe() renders columns as
 * "name TYPE" joined by commas, so a whole schema can be compared as one string.
 */
package com.alibaba.ververica.connectors.odps.util;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.api.Schema;
import org.apache.flink.table.api.TableException;
import org.apache.flink.table.types.logical.LogicalType;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** J9: Flink schema to ODPS schema, partition keys and mock partition specs. */
class OdpsExternalUtilsTest {

    private static String describe(List<Column> columns) {
        return columns.stream().map(c -> c.getName() + " " + c.getTypeInfo().getTypeName())
                .collect(Collectors.joining(", "));
    }

    @Test
    void schemaMapsTypesLowercasesNamesAndMovesPartitionKeysLast() {
        List<Tuple2<String, LogicalType>> columns = Arrays.asList(
                Tuple2.of("Id", DataTypes.BIGINT().getLogicalType()),
                Tuple2.of("ID", DataTypes.INT().getLogicalType()),
                Tuple2.of("name", DataTypes.STRING().getLogicalType()),
                Tuple2.of("price", DataTypes.DECIMAL(10, 2).getLogicalType()),
                Tuple2.of("ts", DataTypes.TIMESTAMP(3).getLogicalType()),
                Tuple2.of("tags", DataTypes.ARRAY(DataTypes.STRING()).getLogicalType()),
                Tuple2.of("ds", DataTypes.INT().getLogicalType()));
        // Names are lowercased, so "Id" and "ID" collapse and only the first, BIGINT, stays. ds
        // moves to the partition columns with its INT type, and hh, which is not among the
        // columns, becomes STRING.
        TableSchema schema = OdpsExternalUtils.toExternalSchema(columns, List.of("ds", "hh"));
        assertEquals("id BIGINT, name STRING, price DECIMAL(10,2), ts DATETIME, tags ARRAY<STRING>",
                describe(schema.getColumns()));
        assertEquals("ds INT, hh STRING", describe(schema.getPartitionColumns()));
        // The Schema overload throws on a and A, which collide once lowercased, while the list
        // overload above keeps the first of such names.
        assertThrows(TableException.class, () -> OdpsExternalUtils.toExternalSchema(
                Schema.newBuilder().column("a", DataTypes.INT()).column("A", DataTypes.INT()).build(), null));
    }

    @Test
    void partitionKeysAndMockSpecsFollowThePartitionOption() {
        assertEquals(List.of("ds", "region"), OdpsExternalUtils.parsePartitionKeys("Ds=max_pt(), Region"));
        // A bare max_pt() with no key gives the single key _dummy_p.
        assertEquals(List.of("_dummy_p"), OdpsExternalUtils.parsePartitionKeys("max_pt()"));
        assertNull(OdpsExternalUtils.parsePartitionKeys(""));
        // max_pt() becomes '1', each * in a*b* becomes 1 to give a1b1, and the bare HH is
        // lowercased and given '1'.
        assertEquals("ds='1',region='a1b1',hh='1'",
                OdpsExternalUtils.mockPartitionSpec("ds=max_pt(),region=a*b*,HH").toString());
    }
}
