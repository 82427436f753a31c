package com.alibaba.ververica.connectors.odps.newsource.reader;

import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;

/** A record read from ODPS, with the partition it belongs to (null for an unpartitioned table). */
public class RichOdpsRecords {

    private final Record record;
    private final PartitionSpec partitionSpec;

    public RichOdpsRecords(Record record, PartitionSpec partitionSpec) {
        this.record = record;
        this.partitionSpec = partitionSpec;
    }

    public Record getRecord() {
        return record;
    }

    public PartitionSpec getPartitionSpec() {
        return partitionSpec;
    }
}
