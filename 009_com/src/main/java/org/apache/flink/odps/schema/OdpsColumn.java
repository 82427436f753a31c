package org.apache.flink.odps.schema;

import com.alibaba.ververica.connectors.odps.schema.ODPSColumn;

import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;

/** A column the Storage-API source reads: name, ODPS type, and whether it is a partition column. */
public class OdpsColumn extends ODPSColumn {

    private static final long serialVersionUID = 1L;

    public OdpsColumn(String name, TypeInfo typeInfo, boolean isPartition) {
        super(name, typeInfo, isPartition);
    }
}
