/*
 * Carries, as a serializable value, what one closed writer produced: the session id, the partition
 * spec written to, the tunnel commit message and the record count. The four plain fields are
 * filled one by one through setters, and toString prints every field except the commit message.
 */
package org.apache.flink.odps.sink.utils;

import java.io.Serializable;

import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.WriterCommitMessage;

/** What one closed writer wrote: its session, partition, commit message (null if none) and row count. */
public class WriterStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sessionId;
    private String partitionSpec;
    private WriterCommitMessage writerMessage;
    /**
     * Starts at zero until setTotalRecords is called.
     */
    private long totalRecords;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPartitionSpec() {
        return partitionSpec;
    }

    public void setPartitionSpec(String partitionSpec) {
        this.partitionSpec = partitionSpec;
    }

    public WriterCommitMessage getWriterMessage() {
        return writerMessage;
    }

    public void setWriterMessage(WriterCommitMessage writerMessage) {
        this.writerMessage = writerMessage;
    }

    public long getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(long totalRecords) {
        this.totalRecords = totalRecords;
    }

    @Override
    public String toString() {
        // The commit message is left out of the text, so only the id, partition and count appear.
        return "WriterStatus{session=" + sessionId + ", partition=" + partitionSpec + ", records=" + totalRecords + "}";
    }
}
