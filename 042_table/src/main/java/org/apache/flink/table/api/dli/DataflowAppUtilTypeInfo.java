/*
 * Builds a fixed lookup table from upper-case SQL type names to Flink TypeInformation and shares
 * it through one lazily created instance. The table is filled once, when that instance is
 * constructed; callers get it through getInstance and read flinkTypeMap. Keys are exact strings,
 * so lookups are case-sensitive, and a name with no entry, such as "ARRAY[DECIMAL]", gives null
 * from get. Several aliases map to the same type, for example INT and INTEGER.
 */
package org.apache.flink.table.api.dli;

import java.util.HashMap;
import java.util.Map;

import org.apache.flink.api.common.typeinfo.BasicArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;

/**
 * Maps SQL type names to Flink type information.
 */
public class DataflowAppUtilTypeInfo {
    /**
     * Filled by createMap when the instance is constructed; since the code here creates only the
     * singleton instance, every caller of getInstance reads this same map.
     */
    public Map<String, TypeInformation<?>> flinkTypeMap = createMap();

    private static Map<String, TypeInformation<?>> createMap() {

        Map<String, TypeInformation<?>> typeMap = new HashMap<String, TypeInformation<?>>();
        // Basic/Primitive type
        typeMap.put("TINYINT", BasicTypeInfo.BYTE_TYPE_INFO);
        typeMap.put("SMALLINT", BasicTypeInfo.SHORT_TYPE_INFO);
        typeMap.put("INT", BasicTypeInfo.INT_TYPE_INFO);
        typeMap.put("INTEGER", BasicTypeInfo.INT_TYPE_INFO);
        typeMap.put("BIGINT", BasicTypeInfo.LONG_TYPE_INFO);
        typeMap.put("LONG", BasicTypeInfo.LONG_TYPE_INFO);
        typeMap.put("FLOAT", BasicTypeInfo.FLOAT_TYPE_INFO);
        typeMap.put("REAL", BasicTypeInfo.FLOAT_TYPE_INFO);
        typeMap.put("DOUBLE", BasicTypeInfo.DOUBLE_TYPE_INFO);
        typeMap.put("BOOLEAN", BasicTypeInfo.BOOLEAN_TYPE_INFO);
        // Keys carry no precision or scale, so "DECIMAL" maps to BigDecimal type info, while a
        // name like "DECIMAL(10,2)" finds no entry.
        typeMap.put("DECIMAL", BasicTypeInfo.BIG_DEC_TYPE_INFO);
        // STRING/CHAR/VARCHAR
        typeMap.put("STRING", BasicTypeInfo.STRING_TYPE_INFO);
        typeMap.put("VARCHAR", BasicTypeInfo.STRING_TYPE_INFO);
        typeMap.put("CHAR", BasicTypeInfo.STRING_TYPE_INFO);

        // Time/date
        typeMap.put("DATE", SqlTimeTypeInfo.DATE);
        typeMap.put("TIME", SqlTimeTypeInfo.TIME);
        typeMap.put("TIMESTAMP", SqlTimeTypeInfo.TIMESTAMP);

        // Basic array
        typeMap.put("ARRAY[BOOLEAN]", PrimitiveArrayTypeInfo.BOOLEAN_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[TINYINT]", PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[SMALLINT]", PrimitiveArrayTypeInfo.SHORT_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[INT]", PrimitiveArrayTypeInfo.INT_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[INTEGER]", PrimitiveArrayTypeInfo.INT_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[BIGINT]", PrimitiveArrayTypeInfo.LONG_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[LONG]", PrimitiveArrayTypeInfo.LONG_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[FLOAT]", PrimitiveArrayTypeInfo.FLOAT_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[DOUBLE]", PrimitiveArrayTypeInfo.DOUBLE_PRIMITIVE_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[STRING]", BasicArrayTypeInfo.STRING_ARRAY_TYPE_INFO);
        typeMap.put("ARRAY[VARCHAR]", BasicArrayTypeInfo.STRING_ARRAY_TYPE_INFO);

        return typeMap;
    }

    /**
     * The JVM initializes this nested class on its first access, in getInstance, so INSTANCE is
     * created lazily and only once, without explicit locking.
     */
    private static class SingletonHelper {
        private static final DataflowAppUtilTypeInfo INSTANCE = new DataflowAppUtilTypeInfo();
    }

    public static DataflowAppUtilTypeInfo getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private DataflowAppUtilTypeInfo() {
    }

}
