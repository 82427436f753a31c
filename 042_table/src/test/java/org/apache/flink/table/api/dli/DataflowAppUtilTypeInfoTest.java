/*
 * Checks the type-name map of the DataflowAppUtilTypeInfo singleton. Upper-case SQL type names,
 * including the INT/INTEGER alias and bracketed array names, map to Flink type infos, while
 * lower-case or length-qualified names have no entry.
 */
package org.apache.flink.table.api.dli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.apache.flink.api.common.typeinfo.BasicArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.junit.jupiter.api.Test;

class DataflowAppUtilTypeInfoTest {

    @Test
    void looksUpUpperCaseTypeNames() {
        // getInstance returns the same object on each call, so every caller shares one map.
        assertSame(DataflowAppUtilTypeInfo.getInstance(), DataflowAppUtilTypeInfo.getInstance());
        Map<String, TypeInformation<?>> map = DataflowAppUtilTypeInfo.getInstance().flinkTypeMap;
        assertEquals(BasicTypeInfo.INT_TYPE_INFO, map.get("INT"));
        assertEquals(BasicTypeInfo.INT_TYPE_INFO, map.get("INTEGER"));
        assertEquals(PrimitiveArrayTypeInfo.INT_PRIMITIVE_ARRAY_TYPE_INFO, map.get("ARRAY[INT]"));
        // ARRAY[INT] maps to a primitive array, so its class is int[] rather than Integer[].
        assertEquals(int[].class, map.get("ARRAY[INT]").getTypeClass());
        assertEquals(BasicArrayTypeInfo.STRING_ARRAY_TYPE_INFO, map.get("ARRAY[STRING]"));
    }

    @Test
    void lowerCaseOrSizedNamesAreUnknown() {
        Map<String, TypeInformation<?>> map = DataflowAppUtilTypeInfo.getInstance().flinkTypeMap;
        // Lookup is an exact match on the key string: no case folding, and a length such as (20)
        // is not stripped.
        assertNull(map.get("varchar"));
        assertNull(map.get("VARCHAR(20)"));
    }
}
