package org.apache.flink.odps.sink.common;

import java.io.Serializable;

import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;

/** Fills an ODPS record (the table's data columns) from one value of a sink's input. */
public interface OdpsRecordConverter<T> extends Serializable {

    void convert(T value, Record record);
}
