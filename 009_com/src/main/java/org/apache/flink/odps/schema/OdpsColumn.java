package org.apache.flink.odps.schema;

import com.alibaba.ververica.connectors.odps.type.SerializableOdpsTypeInfo;

import java.io.Serializable;

import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;

/** A column the Storage-API source reads: name, ODPS type, and whether it is a partition column. */
public class OdpsColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final SerializableOdpsTypeInfo<?> typeInfo;
    private final boolean isPartition;

    public OdpsColumn(String name, TypeInfo typeInfo, boolean isPartition) {
        this.name = name;
        this.typeInfo = SerializableOdpsTypeInfo.fromTypeInfo(typeInfo);
        this.isPartition = isPartition;
    }

    public String getName() {
        return name;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo.toTypeInfo();
    }

    public boolean isPartition() {
        return isPartition;
    }
}
