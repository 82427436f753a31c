/*
 * Pairs a Storage-API input split with its batch read session so the reader can open an Arrow
 * reader from the split alone; both are written with Java serialization, so both must be
 * serializable.
 */
package org.apache.flink.odps.source.split;

import java.io.Serializable;

import org.apache.flink.api.connector.source.SourceSplit;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.TableBatchReadSession;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.read.split.InputSplit;

/** One Storage-API input split, with the read session it belongs to. */
public class OdpsSourceSplit implements SourceSplit, Serializable {

    private static final long serialVersionUID = 1L;

    private final TableBatchReadSession session;
    private final InputSplit inputSplit;

    public OdpsSourceSplit(TableBatchReadSession session, InputSplit inputSplit) {
        this.session = session;
        this.inputSplit = inputSplit;
    }

    @Override
    public String splitId() {
        // The split's string form is its id, so two splits are told apart only as far as their
        // toString output differs.
        return inputSplit.toString();
    }

    public TableBatchReadSession getSession() {
        return session;
    }

    public InputSplit getInputSplit() {
        return inputSplit;
    }

    @Override
    public String toString() {
        return "OdpsSourceSplit{" + inputSplit + '}';
    }
}
