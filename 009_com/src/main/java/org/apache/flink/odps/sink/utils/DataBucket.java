package org.apache.flink.odps.sink.utils;

import java.util.ArrayList;
import java.util.List;

/** The rows of one partition cached while its write session is requested. */
public class DataBucket {

    private final String partition;
    private final List<DataItem> records = new ArrayList<>();

    public DataBucket(String partition) {
        this.partition = partition;
    }

    public void add(DataItem item) {
        records.add(item);
    }

    public List<DataItem> getRecords() {
        return records;
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public void reset() {
        records.clear();
    }
}
