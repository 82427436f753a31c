/*
 * Streams records into an upsert session of a primary-key table through one UpsertStream, copying
 * each record into a record made by the session. The session is built lazily on first use from the
 * configured slot count and commit timeout. recover only stores an id, so the next use rebuilds
 * the session bound to that upsert id instead of opening a new one. close flushes nothing into a
 * commit by itself: the expected order is add, then flush or close, then commit, which also closes
 * the session.
 */
package org.apache.flink.odps.sink.writer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.table.OdpsOptions;
import org.apache.flink.odps.util.OdpsMetaDataProvider;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TunnelException;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.streams.UpsertStream;

/**
 * Writes one transaction into an upsert session of the partition (created if missing) of a table
 * with a primary key: each record (copied into the session's own record) replaces the row of its key (with {@code
 * sink.upsert.partial-column.enable}, only the named columns of it) when the session is committed.
 */
public class UpsertSessionWriter implements OdpsRecordWriter {

    private final TableTunnel tunnel;
    private final TableIdentifier identifier;
    private final String partition;
    private final Configuration config;
    /**
     * Trimmed names from the comma-separated sink.upsert.partial-column.name, or null when partial
     * columns are disabled; for example, "a, b" becomes [a, b].
     */
    private final List<String> partialColumns;

    /**
     * Id stored by recover; while it is null, session() builds a new session.
     */
    private String sessionId;
    private TableTunnel.UpsertSession session;
    private UpsertStream stream;

    public UpsertSessionWriter(
            TableTunnel tunnel, TableIdentifier identifier, String partition, Configuration config) {
        this.tunnel = tunnel;
        this.identifier = identifier;
        this.partition = partition;
        this.config = config;
        this.partialColumns = config.get(OdpsOptions.UPSERT_PARTIAL_COLUMN_ENABLE)
                ? Arrays.stream(config.get(OdpsOptions.UPSERT_PARTIAL_COLUMN_NAME).split(","))
                        .map(String::trim).collect(Collectors.toList())
                : null;
    }

    /**
     * Builds the session once per id. The partition is created only for a new session, never when
     * binding to a recovered id.
     */
    private TableTunnel.UpsertSession session() {
        if (session == null) {
            try {
                TableTunnel.UpsertSession.Builder builder = tunnel
                        .buildUpsertSession(identifier.getProject(), identifier.getTable())
                        .setSchemaName(identifier.getSchema())
                        .setSlotNum(config.get(OdpsOptions.UPSERT_WRITE_SLOT_NUM))
                        .setCommitTimeout(config.get(OdpsOptions.UPSERT_COMMIT_TIMEOUT));
                if (partition != null && !partition.isEmpty()) {
                    if (sessionId == null) {
                        OdpsUtils.createPartitionIfNeeded(
                                new OdpsMetaDataProvider(tunnel.getOdps()), identifier, partition);
                    }
                    builder.setPartitionSpec(partition);
                }
                if (sessionId != null) {
                    // Binds the builder to the recovered upsert id instead of starting a new one.
                    builder.setUpsertId(sessionId);
                }
                session = builder.build();
            } catch (TunnelException | IOException e) {
                // Tunnel and I/O errors become an unchecked FlinkOdpsException.
                throw new FlinkOdpsException("Can not open an upsert session of " + identifier + " " + partition, e);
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
        try {
            if (stream == null) {
                // Built on the first record after construction or after a close, with the
                // compression and the two buffer sizes taken from the sink options.
                stream = session().buildUpsertStream()
                        .setCompressOption(OdpsUtils.compressOptionOf(config.get(OdpsOptions.SINK_COMPRESS_ALGO)))
                        .setMaxBufferSize(config.get(OdpsOptions.UPSERT_WRITER_MAX_BUFFER_SIZE).getBytes())
                        .setSlotBufferSize(config.get(OdpsOptions.UPSERT_WRITER_BUCKET_BUFFER_SIZE).getBytes())
                        .build();
            }
            // Copies by index: column i of the incoming record goes to column i of the session's
            // record, so both must share the column order.
            Record upsert = session().newRecord();
            for (int i = 0; i < record.getColumnCount(); i++) {
                upsert.set(i, record.get(i));
            }
            if (partialColumns == null) {
                stream.upsert(upsert);
            } else {
                // Only the listed columns of the key's row are replaced.
                stream.upsert(upsert, partialColumns);
            }
        } catch (TunnelException e) {
            throw new IOException("Can not upsert into session " + getId() + " of " + identifier, e);
        }
    }

    @Override
    public void flush(boolean async) throws IOException {
        try {
            // No stream means nothing was added since the last close, so there is nothing to
            // flush.
            if (stream != null) {
                stream.flush();
            }
        } catch (TunnelException e) {
            throw new IOException("Can not flush upsert session " + getId() + " of " + identifier, e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (stream != null) {
                stream.close();
                // Cleared so that a later addElement builds a fresh stream on the same session.
                stream = null;
            }
        } catch (TunnelException e) {
            throw new IOException("Can not close upsert session " + getId() + " of " + identifier, e);
        }
    }

    @Override
    public void commit() {
        try {
            session().commit(false);
        } catch (TunnelException e) {
            throw new FlinkOdpsException("Can not commit upsert session " + getId() + " of " + identifier, e);
        } finally {
            // Closes the session whether or not commit succeeded. The null check covers a
            // session() call that threw before any session existed.
            if (session != null) {
                session.close();
            }
        }
    }

    @Override
    public void recover(String sessionId) {
        // Dropping the session makes the next session() call build one bound to this upsert id.
        this.sessionId = sessionId;
        this.session = null;
    }
}
