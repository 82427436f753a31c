/*
 * Writes values to an ODPS table as Arrow batches inside Flink's two-phase commit, using one
 * tunnel upload session per transaction whose id serves as the transaction handle.
 * beginTransaction opens a session and an Arrow writer. invoke writes VectorSchemaRoot values
 * directly, or packs other objects into Arrow batches through a converter built from the first
 * value's class. preCommit writes the last partial batch and closes the writer, and commit commits
 * the session, reopening it by id when the transaction is not the current one. The tunnel client
 * and the Arrow form of the table schema are set up once and shared by all transactions.
 */
package org.apache.flink.odps.sink.datastream;

import com.alibaba.ververica.odps.shaded.io.netty.util.internal.StringUtil;

import java.io.IOException;

import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.types.pojo.Schema;
import org.apache.flink.api.common.typeutils.base.StringSerializer;
import org.apache.flink.api.common.typeutils.base.VoidSerializer;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.table.TableUtils;
import org.apache.flink.odps.table.OdpsOptions;
import org.apache.flink.odps.util.ArrowUtils;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.odps.util.pojo.POJO2ArrowConverter;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.OdpsException;
import org.apache.flink.shaded.odps.com.aliyun.odps.PartitionSpec;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrowRecordWriter;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.shaded.odps.com.aliyun.odps.utils.StringUtils;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.functions.sink.TwoPhaseCommitSinkFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Sink for odps arrow. */
public class OdpsArrowSink<T> extends TwoPhaseCommitSinkFunction<T, String, Void> {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsArrowSink.class);

    private final Configuration config;
    private final OdpsConf odpsConf;
    private final TableIdentifier identifier;
    private final String partition;
    /**
     * Row count a converter batch may exceed before it is written out.
     */
    private final long batchSize;
    private final String compressAlgo;

    private transient TableTunnel tunnel;
    private transient TableTunnel.UploadSession uploadSession;
    protected transient ArrowRecordWriter recordWriter;
    protected transient POJO2ArrowConverter converter;
    protected transient Schema tableSchema;
    /**
     * Guards initResource so the tunnel and schema are built at most once per instance, whichever
     * of open, beginTransaction or recoverAndCommit gets there first.
     */
    protected transient boolean init;

    public OdpsArrowSink(
            Configuration config, OdpsConf odpsConf, TableIdentifier identifier, String partition) {
        // Transaction handles are session id strings and no extra context is kept, hence the
        // string and void serializers.
        super(new StringSerializer(), new VoidSerializer());
        this.config = config;
        this.batchSize = config.get(OdpsOptions.INSERT_ARROW_WRITE_BATCH_SIZE);
        this.compressAlgo = config.get(OdpsOptions.SINK_COMPRESS_ALGO);
        // Without an explicit connection configuration, one is obtained from
        // OdpsUtils.getOdpsConf.
        if (odpsConf == null) {
            this.odpsConf = OdpsUtils.getOdpsConf();
        } else {
            this.odpsConf = odpsConf;
        }
        this.identifier = identifier;
        this.partition = partition;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        initResource();
    }

    private void initResource() {
        if (!init) {
            Odps odps = OdpsUtils.getOdps(odpsConf);

            org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.Configuration conf =
                    org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.Configuration.builder(odps)
                            .withRetryLogger(new TableUtils.RetryLogger())
                            .withRetryPolicy(new TableUtils.FlinkDefaultRetryPolicy())
                            .build();
            this.tunnel = new TableTunnel(odps, conf);
            if (!StringUtil.isNullOrEmpty(odpsConf.getTunnelEndpoint())) {
                this.tunnel.setEndpoint(odpsConf.getTunnelEndpoint());
            }
            if (!StringUtil.isNullOrEmpty(config.getString(OdpsOptions.TUNNEL_QUOTA_NAME))) {
                this.tunnel
                        .getConfig()
                        .setQuotaName(config.getString(OdpsOptions.TUNNEL_QUOTA_NAME));
            }

            // The table's columns are converted to an Arrow schema so that POJO converters can be
            // checked against it by equality.
            this.tableSchema =
                    ArrowUtils.toArrowSchema(
                            odps.tables()
                                    .get(
                                            identifier.getProject(),
                                            identifier.getSchema(),
                                            identifier.getTable())
                                    .getSchema()
                                    .getColumns());

            this.init = true;
        }
    }

    @Override
    protected void invoke(String transaction, T value, SinkFunction.Context context) throws Exception {
        // Null values are dropped, and so are values arriving under a transaction id other than
        // the current session's.
        if (value == null || !transaction.equals(uploadSession.getId())) {
            return;
        }

        if (value instanceof VectorSchemaRoot) {
            VectorSchemaRoot vsr = (VectorSchemaRoot) value;
            // write vsr to table
            recordWriter.write(vsr);
            // The caller's batch is closed right after writing, so it must not be reused once
            // handed to this sink.
            vsr.close();
        } else {
            if (converter == null) {
                initPOJOConverter(value);
            }

            // The full batch is written before the new value is added. If the converter counts one
            // row per write, a batch carries batchSize + 1 rows: with batchSize 1000, the 1002nd
            // value triggers writing the first 1001 rows and then starts a new batch.
            if (converter.getRowCount() > batchSize) {
                converter.finish();
                VectorSchemaRoot batch = converter.getArrowBatch();
                recordWriter.write(batch);
                converter.reset();
            }
            converter.write(value);
        }
    }

    private void initPOJOConverter(T value) {
        // Built from the first value's class; every later non-Arrow value goes through this same
        // converter.
        this.converter = new POJO2ArrowConverter(value.getClass(), ArrowUtils.getRootAllocator());
        // A converter schema that differs from the table's Arrow schema fails at the first record,
        // before anything is uploaded.
        if (!converter.getSchema().equals(tableSchema)) {
            throw new IllegalStateException(
                    "schema not match, expected: "
                            + tableSchema
                            + ", actual: "
                            + converter.getSchema());
        }
        converter.newInstance();
        LOG.info("init {} converter success! ", value.getClass().getName());
    }

    @Override
    protected String beginTransaction() throws Exception {
        // TwoPhaseCommitSinkFunction starts its first transaction during initializeState, which
        // runs before open, so the tunnel may not exist yet.
        if (tunnel == null) {
            initResource();
        }

        // An empty partition string writes to the whole table; otherwise the string is parsed into
        // a PartitionSpec.
        if (StringUtils.isNullOrEmpty(partition)) {
            uploadSession =
                    tunnel.createUploadSession(
                            identifier.getProject(), identifier.getSchema(), identifier.getTable(), false);
        } else {
            uploadSession =
                    tunnel.createUploadSession(
                            identifier.getProject(),
                            identifier.getSchema(),
                            identifier.getTable(),
                            new PartitionSpec(partition),
                            false);
        }
        // Each session gets exactly one Arrow writer, and the session id becomes the transaction
        // handle.
        recordWriter = uploadSession.openArrowRecordWriter(0, OdpsUtils.compressOptionOf(compressAlgo));
        return uploadSession.getId();
    }

    @Override
    protected void preCommit(String transaction) throws Exception {
        if (transaction.equals(uploadSession.getId())) {
            // Rows still held by the converter are written as a final, possibly short, batch
            // before the writer is closed.
            if (converter != null && converter.getRowCount() != 0) {
                converter.finish();
                VectorSchemaRoot batch = converter.getArrowBatch();
                recordWriter.write(batch);
                converter.reset();
            }
            // The writer is closed only when it has written some bytes.
            if (recordWriter.bytesWritten() > 0) {
                recordWriter.close();
            }
        }
    }

    @Override
    protected void commit(String transaction) {
        try {
            // An id other than the current session's came from restored state and is committed
            // through a reopened session.
            if (transaction.equals(uploadSession.getId())) {
                uploadSession.commit();
            } else {
                recoverAndCommit(transaction);
            }
        } catch (OdpsException | IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    protected void recoverAndCommit(String transaction) {
        try {
            initResource();
            // The session is looked up by its stored id, so a restored transaction can still be
            // committed after a restart.
            TableTunnel.UploadSession recoverSession =
                    tunnel.getUploadSession(
                            identifier.getProject(),
                            identifier.getSchema(),
                            identifier.getTable(),
                            transaction);
            recoverSession.commit();
        } catch (OdpsException | IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Aborting neither closes the writer nor touches the upload session.
     */
    @Override
    protected void abort(String transaction) {
    }

    @Override
    public void close() throws Exception {
        // The base class close runs first, then the current Arrow writer is closed.
        super.close();
        recordWriter.close();
    }
}
