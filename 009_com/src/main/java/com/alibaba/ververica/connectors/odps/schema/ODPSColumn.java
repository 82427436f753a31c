/*
 * Serializable description of one ODPS column: its name, its type and whether it is a partition
 * column. The tunnel readers use the partition flag to leave such columns out of the columns they
 * request.
 */
package com.alibaba.ververica.connectors.odps.schema;

import com.alibaba.ververica.connectors.odps.type.SerializableOdpsTypeInfo;

import java.io.Serializable;

import org.apache.flink.shaded.odps.com.aliyun.odps.type.TypeInfo;

/** A column of an ODPS table: name, type and whether it is a partition column. */
public class ODPSColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * The type is held in serializable form and rebuilt as a TypeInfo on each getTypeInfo call.
     */
    private final SerializableOdpsTypeInfo<?> typeInfo;
    private final boolean isPartition;

    public ODPSColumn(String name, TypeInfo typeInfo, boolean isPartition) {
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

    public SerializableOdpsTypeInfo<?> getSerializableOdpsTypeInfo() {
        return typeInfo;
    }

    public boolean isPartition() {
        return isPartition;
    }
}
