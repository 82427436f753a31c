/*
 * Buffers records in a protobuf record pack of a lazily opened tunnel upload session. The pack is
 * written as a numbered block when its size passes the configured buffer size, on flush and on
 * close. The session is opened by the first call that needs it (getId, addElement or commit),
 * creating the partition first when one is set, or it is replaced by recover with the existing
 * session of a given id. commit sends nothing itself, so records still in the pack must be flushed
 * or closed before it.
 */
package org.apache.flink.odps.sink.writer;

import java.io.IOException;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.table.OdpsOptions;
import org.apache.flink.odps.util.OdpsMetaDataProvider;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TunnelException;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.io.ProtobufRecordPack;

/**
 * Writes one transaction into a tunnel upload session of the partition (created if missing): the
 * records are sent in blocks of {@code sink.insert.writer.buffer-size} bytes and become visible
 * when the session is committed.
 */
public class UploadSessionWriter implements OdpsRecordWriter {

    private final TableTunnel tunnel;
    private final TableIdentifier identifier;
    private final String partition;
    /**
     * Byte threshold read from sink.insert.writer.buffer-size; a block is written once the pack's
     * total bytes exceed it.
     */
    private final long bufferSize;
    private final String compressAlgorithm;

    private TableTunnel.UploadSession session;
    private ProtobufRecordPack pack;
    /**
     * Records appended since the last block write; flush writes nothing while it is zero.
     */
    private long buffered;
    /**
     * Index for the next block, starting at 0 and growing by one per written block, so the blocks
     * of one writer never share an index.
     */
    private long nextBlock;

    public UploadSessionWriter(
            TableTunnel tunnel, TableIdentifier identifier, String partition, Configuration config) {
        this.tunnel = tunnel;
        this.identifier = identifier;
        this.partition = partition;
        this.bufferSize = config.get(OdpsOptions.INSERT_WRITER_BUFFER_SIZE).getBytes();
        this.compressAlgorithm = config.get(OdpsOptions.SINK_COMPRESS_ALGO);
    }

    /**
     * Opens the session once and reuses it after. A null or empty partition means the
     * unpartitioned table; otherwise the partition is created if missing before the session on it
     * is opened. Tunnel and I/O errors become an unchecked FlinkOdpsException.
     */
    private TableTunnel.UploadSession session() {
        if (session == null) {
            try {
                if (partition == null || partition.isEmpty()) {
                    session = tunnel.createUploadSession(
                            identifier.getProject(), identifier.getSchema(), identifier.getTable(), false);
                } else {
                    OdpsUtils.createPartitionIfNeeded(
                            new OdpsMetaDataProvider(tunnel.getOdps()), identifier, partition);
                    session = tunnel.createUploadSession(identifier.getProject(), identifier.getSchema(),
                            identifier.getTable(), new PartitionSpec(partition), false);
                }
            } catch (TunnelException | IOException e) {
                throw new FlinkOdpsException("Can not open an upload session of " + identifier + " " + partition, e);
            }
        }
        return session;
    }

    @Override
    public String getId() {
        return session().getId();
    }

    @Override
    public void addElement(Record record) throws IOException {
        if (pack == null) {
            // Created once per writer with the compression derived from sink.compress.algo, then
            // refilled after each block through reset.
            pack = (ProtobufRecordPack) session().newRecordPack(OdpsUtils.compressOptionOf(compressAlgorithm));
        }
        pack.append(record);
        buffered++;
        // Example: with a 4 MB threshold, the record that takes the pack past 4 MB triggers a
        // synchronous block write, so each block holds just over the threshold.
        if (pack.getTotalBytes() > bufferSize) {
            flush(false);
        }
    }

    @Override
    public void flush(boolean async) throws IOException {
        // Skips the write when nothing was appended, so a close after a flush sends no empty
        // block. The block is written before returning, whatever async says.
        if (buffered > 0) {
            session().writeBlock(nextBlock++, pack);
            // Empties the same pack so it can be refilled for the next block.
            pack.reset();
            buffered = 0;
        }
    }

    @Override
    public void close() throws IOException {
        flush(false);
    }

    @Override
    public void commit() {
        try {
            // Commits only the blocks already written by flush or close.
            session().commit();
        } catch (TunnelException | IOException e) {
            throw new FlinkOdpsException("Can not commit upload session " + getId() + " of " + identifier, e);
        }
    }

    @Override
    public void recover(String sessionId) throws IOException {
        try {
            // Replaces any session this writer had with the existing session of that id on the
            // same table and partition.
            session = partition == null || partition.isEmpty()
                    ? tunnel.getUploadSession(identifier.getProject(), identifier.getSchema(), identifier.getTable(),
                            sessionId)
                    : tunnel.getUploadSession(identifier.getProject(), identifier.getSchema(), identifier.getTable(),
                            new PartitionSpec(partition), sessionId);
        } catch (TunnelException e) {
            // Unlike the lazy open in session(), a failed lookup surfaces as a checked
            // IOException.
            throw new IOException("Can not recover upload session " + sessionId + " of " + identifier, e);
        }
    }
}
