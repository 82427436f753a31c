package org.apache.flink.odps.sink.utils;

import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.table.data.RowData;
import org.apache.flink.types.RowKind;

/** One cached input row of a partition: as an ODPS record (record writers) or as the Flink row (Arrow writers). */
public class DataItem {

    private final String partition;
    private final ArrayRecord data;
    private final RowData rowData;
    private final RowKind kind;

    public DataItem(String partition, ArrayRecord data, RowKind kind) {
        this.partition = partition;
        this.data = data;
        this.rowData = null;
        this.kind = kind;
    }

    public DataItem(String partition, RowData rowData) {
        this.partition = partition;
        this.data = null;
        this.rowData = rowData;
        this.kind = rowData.getRowKind();
    }

    public ArrayRecord getData() {
        return data;
    }

    public RowData getRowData() {
        return rowData;
    }
}
