package org.apache.flink.streaming.connectors.elasticsearch.table;

import java.io.Serializable;

import org.apache.flink.table.data.RowData;

/** Names the index a row is written to. */
public interface IndexGenerator extends Serializable {

    /** Called once before the first row; a fixed index needs nothing here. */
    default void open() {}

    String generate(RowData row);
}
