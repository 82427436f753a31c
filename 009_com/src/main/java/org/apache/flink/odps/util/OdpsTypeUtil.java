/*
 * Maps an ODPS column type to a Flink DataType in two steps: the connector's conversion gives a
 * Flink logical type, and Flink's TypeConversions wraps it as a DataType.
 */
package org.apache.flink.odps.util;

import com.alibaba.ververica.connectors.odps.type.OdpsTypeConversion;

import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.utils.TypeConversions;

/** ODPS types as Flink data types. */
public class OdpsTypeUtil {

    public static DataType toFlinkType(TypeInfo typeInfo) {
        return TypeConversions.fromLogicalToDataType(OdpsTypeConversion.odpsTypeInfoToLogicalType(typeInfo));
    }

    private OdpsTypeUtil() {}
}
