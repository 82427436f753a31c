package org.apache.flink.odps.sink.common;

import java.io.Serializable;

import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.odps.table.OdpsOptions;

/** The write options the coordinator keeps: how many partitions it opens sessions for between two commits. */
public class OdpsWriteOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int dynamicPartitionLimit;

    public OdpsWriteOptions(ReadableConfig config) {
        this.dynamicPartitionLimit = config.get(OdpsOptions.SINK_DYNAMIC_PARTITION_LIMIT);
    }

    public int getDynamicPartitionLimit() {
        return dynamicPartitionLimit;
    }
}
