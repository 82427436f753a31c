package org.apache.flink.connector.hbase.sink;

import java.io.Serializable;

import org.apache.hadoop.hbase.client.Mutation;

/** Turns a record into the HBase mutation (Put or Delete) that writes it. */
public interface HBaseMutationConverter<T> extends Serializable {

    /** Called on the task before the first record is converted. */
    void open();

    /** The mutation of the record, or null where the record is written by none. */
    Mutation convertToMutation(T record);
}
