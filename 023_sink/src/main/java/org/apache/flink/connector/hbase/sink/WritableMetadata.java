package org.apache.flink.connector.hbase.sink;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.table.api.DataTypes;
import org.apache.flink.table.types.DataType;

/** Metadata columns the HBase table sink writes: the cell timestamp and the TTL of a Put in ms. */
public final class WritableMetadata {
    public static final String TIMESTAMP = "timestamp";
    public static final String TTL = "ttl";

    private WritableMetadata() {}

    public static Map<String, DataType> list() {
        Map<String, DataType> metadata = new LinkedHashMap<>();
        metadata.put(TIMESTAMP, DataTypes.TIMESTAMP_WITH_LOCAL_TIME_ZONE(3).nullable());
        metadata.put(TTL, DataTypes.BIGINT().nullable());
        return metadata;
    }
}
