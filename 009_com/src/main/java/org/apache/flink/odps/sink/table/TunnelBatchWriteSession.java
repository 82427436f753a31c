/*
 * Adapts a tunnel upload session to the SDK's batch write session interface. The constructor opens
 * a new upload session for the table or one of its partitions, or reattaches to one when given a
 * session id. createRecordWriter and createArrowWriter return writers that upload numbered blocks
 * into that session, and each writer's commit returns the block numbers it wrote. commit on the
 * session gathers those numbers into a single tunnel commit. The upload session is the only state
 * the writers share.
 */
package org.apache.flink.odps.sink.table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.flink.odps.util.ArrowUtils;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrowRecordWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataFormat;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.SessionStatus;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.configuration.WriterOptions;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.EnvironmentSettings;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.metrics.Metrics;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.metrics.count.RecordCount;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.BatchWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.TableBatchWriteSession;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.WriterAttemptId;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.WriterCommitMessage;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.Configuration;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TunnelException;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.io.CompressOption;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.io.ProtobufRecordPack;

/**
 * A batch write session of one partition on a tunnel upload session: its id is the upload
 * session's, so the tasks that share the id write blocks into one session, and the commit of all
 * their writers' blocks makes the rows visible at once. It serves record writers (the SDK's
 * Storage-API sessions serve Arrow writers only) and Arrow writers.
 */
public class TunnelBatchWriteSession implements TableBatchWriteSession {

    private static final long serialVersionUID = 1L;

    private final TableIdentifier identifier;
    /**
     * Not serialized with the object. Every method except getTableIdentifier, getStatus,
     * supportsDataFormat and cleanup uses it.
     */
    private final transient TableTunnel.UploadSession session;

    public TunnelBatchWriteSession(
            TableIdentifier identifier, String partition, String sessionId, EnvironmentSettings settings)
            throws IOException {
        this.identifier = identifier;
        // The client is built from the account in the settings; the service endpoint is set only
        // when the settings carry one.
        Odps odps = new Odps(settings.getCredentials().getAccount());
        settings.getServiceEndpoint().ifPresent(odps::setEndpoint);
        odps.setDefaultProject(identifier.getProject());
        // The tunnel gets the retry logger and retry policy, so its failed I/O calls are logged
        // and retried.
        TableTunnel tunnel = new TableTunnel(odps, Configuration.builder(odps)
                .withRetryLogger(new TableUtils.RetryLogger())
                .withRetryPolicy(new TableUtils.FlinkDefaultRetryPolicy())
                .build());
        settings.getTunnelEndpoint().ifPresent(tunnel::setEndpoint);
        settings.getQuotaName().ifPresent(tunnel.getConfig()::setQuotaName);
        String project = identifier.getProject();
        String schema = identifier.getSchema();
        String table = identifier.getTable();
        try {
            // A null or empty partition means the whole table is written, without a partition
            // spec.
            if (partition == null || partition.isEmpty()) {
                // Without an id a new upload session is created; with an id the existing one is
                // reattached, which is how several tasks write into one session.
                session = sessionId == null
                        ? tunnel.createUploadSession(project, schema, table, false)
                        : tunnel.getUploadSession(project, schema, table, sessionId);
            } else {
                PartitionSpec spec = new PartitionSpec(partition);
                session = sessionId == null
                        ? tunnel.createUploadSession(project, schema, table, spec, false)
                        : tunnel.getUploadSession(project, schema, table, spec, sessionId);
            }
        } catch (TunnelException e) {
            // The TunnelException is wrapped so that the method keeps its declared IOException.
            throw new IOException("Can not open the write session of " + identifier + " " + partition, e);
        }
    }

    @Override
    public String getId() {
        return session.getId();
    }

    @Override
    public TableIdentifier getTableIdentifier() {
        return identifier;
    }

    @Override
    public SessionStatus getStatus() {
        // A fixed value, because the upload session is not asked for its state.
        return SessionStatus.NORMAL;
    }

    @Override
    public DataSchema requiredSchema() {
        return new DataSchema(session.getSchema().getColumns());
    }

    @Override
    public boolean supportsDataFormat(DataFormat format) {
        return format.getType() == DataFormat.Type.RECORD || format.getType() == DataFormat.Type.ARROW;
    }

    /** Commits the blocks of the writers' messages (null for a writer that wrote nothing). */
    @Override
    public void commit(WriterCommitMessage[] messages) throws IOException {
        // For messages [Blocks[0,2], null, Blocks[1]] the commit gets blocks 0, 2 and 1. Null
        // messages are skipped, and any message that is not Blocks fails the cast.
        Long[] blocks = Arrays.stream(messages).filter(Objects::nonNull)
                .flatMap(message -> ((Blocks) message).blocks.stream()).toArray(Long[]::new);
        try {
            session.commit(blocks);
        } catch (TunnelException e) {
            throw new IOException("Can not commit write session " + getId() + " of " + identifier, e);
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public BatchWriter<ArrayRecord> createRecordWriter(
            long blockNumber, WriterAttemptId attemptId, WriterOptions options) throws IOException {
        // Options of another type fall back to the defaults: an unbuffered writer with a block
        // step of 1.
        TunnelWriterOptions tunnelOptions = options instanceof TunnelWriterOptions
                ? (TunnelWriterOptions) options : TunnelWriterOptions.newTunnelWriterOptionsBuilder().build();
        // Each writer gets one pack, which it reuses after every block sent by calling reset.
        ProtobufRecordPack pack = (ProtobufRecordPack) session.newRecordPack(new CompressOption());
        return new Writer<ArrayRecord>() {
            private long nextBlock = blockNumber;
            private long buffered;

            @Override
            public ArrayRecord newElement() {
                return (ArrayRecord) session.newRecord();
            }

            @Override
            public void write(ArrayRecord record) throws IOException {
                pack.append(record);
                buffered++;
                count.inc();
                // An unbuffered writer keeps every record in the pack until close and sends one
                // block then. A buffered writer sends a block as soon as the pack exceeds
                // bufferSize bytes.
                if (tunnelOptions.isBufferWriter() && pack.getTotalBytes() > tunnelOptions.getBufferSize()) {
                    sendBlock();
                }
            }

            @Override
            void finish() throws IOException {
                sendBlock();
            }

            private void sendBlock() throws IOException {
                // An empty pack is never sent, so a writer without records adds no block and its
                // commit message lists none.
                if (buffered > 0) {
                    session.writeBlock(nextBlock, pack);
                    blocks.add(nextBlock);
                    // With numberOfParallel 3 and writers starting at 0, 1 and 2, writer 1 sends
                    // blocks 1, 4 and 7, so no two writers of the session reuse a block number.
                    nextBlock += tunnelOptions.getNumberOfParallel();
                    pack.reset();
                    buffered = 0;
                }
            }
        };
    }

    @Override
    public BatchWriter<VectorSchemaRoot> createArrowWriter(
            long blockNumber, WriterAttemptId attemptId, WriterOptions options) throws IOException {
        return new Writer<VectorSchemaRoot>() {
            private ArrowRecordWriter writer;

            @Override
            public VectorSchemaRoot newElement() {
                return VectorSchemaRoot.create(session.getArrowSchema(), ArrowUtils.getRootAllocator());
            }

            @Override
            public void write(VectorSchemaRoot batch) throws IOException {
                try {
                    // The Arrow block is opened on the first batch, so a writer that gets no batch
                    // opens no block.
                    if (writer == null) {
                        writer = session.openArrowRecordWriter(blockNumber);
                    }
                } catch (TunnelException e) {
                    throw new IOException("Can not write block " + blockNumber + " of session " + getId(), e);
                }
                // Every batch goes into the one block blockNumber, without buffering.
                writer.write(batch);
                count.inc(batch.getRowCount());
            }

            @Override
            void finish() throws IOException {
                if (writer != null) {
                    writer.close();
                    // The block is listed only when it was opened, so an idle Arrow writer commits
                    // no block.
                    blocks.add(blockNumber);
                }
            }
        };
    }

    /** The blocks one writer wrote. */
    public static class Blocks implements WriterCommitMessage {
        private static final long serialVersionUID = 1L;

        private final List<Long> blocks;

        Blocks(List<Long> blocks) {
            this.blocks = blocks;
        }
    }

    /** A writer of blocks: closing sends what it buffered; the commit message lists its blocks. */
    private abstract static class Writer<T> implements BatchWriter<T> {
        /**
         * Filled by sendBlock or finish and passed to Blocks as it is.
         */
        final List<Long> blocks = new ArrayList<>();
        final RecordCount count = new RecordCount();
        private final Metrics metrics = new Metrics();
        /**
         * Makes close idempotent, so commit after close does not send the buffered data again.
         */
        private boolean closed;

        Writer() {
            metrics.register(count);
        }

        abstract void finish() throws IOException;

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                finish();
            }
        }

        @Override
        public void abort() throws IOException {
            // Does the same as close, so the buffered data is still sent.
            close();
        }

        @Override
        public WriterCommitMessage commit() throws IOException {
            // Closing first sends the last buffered block, so that block is in the list of the
            // message.
            close();
            return new Blocks(blocks);
        }

        @Override
        public Metrics currentMetricsValues() {
            return metrics;
        }
    }
}
