package org.apache.flink.odps.sink.writer;

import java.io.IOException;

import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;

/**
 * The writer of one transaction of {@code OdpsRecordSink}: a tunnel session opened on the first
 * call, or the session of {@link #recover} a transaction id. Records reach the table on commit.
 */
public interface OdpsRecordWriter {

    /** The transaction's id: the session's. */
    String getId();

    void addElement(Record record) throws IOException;

    /** Sends the buffered records; {@code async} lets a writer return before they arrive (these wait). */
    void flush(boolean async) throws IOException;

    void close() throws IOException;

    /** Makes the session's records visible, once; a failure is a {@code FlinkOdpsException}. */
    void commit();

    /** Works on the open session of this id (of a transaction that was pre-committed) instead of a new one. */
    void recover(String sessionId) throws IOException;
}
