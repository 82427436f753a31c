/*
 * Writes values to an ODPS table as tunnel records inside Flink's two-phase commit, using an
 * upload or an upsert session writer chosen by the configured sink operation. Each transaction is
 * one writer whose id is the transaction handle. invoke converts values into records for that
 * writer, preCommit flushes and closes it, and commit commits it. Transactions restored from state
 * are committed by a fresh writer that recovers the stored id. The tunnel client and table schema
 * are built once and shared by all transactions.
 */
package org.apache.flink.odps.sink.datastream;

import com.alibaba.ververica.odps.shaded.io.netty.util.internal.StringUtil;

import java.io.IOException;

import org.apache.flink.api.common.typeutils.base.StringSerializer;
import org.apache.flink.api.common.typeutils.base.VoidSerializer;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.common.DefaultOdpsRecordConverter;
import org.apache.flink.odps.sink.common.OdpsRecordConverter;
import org.apache.flink.odps.sink.table.TableUtils;
import org.apache.flink.odps.sink.writer.OdpsRecordWriter;
import org.apache.flink.odps.sink.writer.UploadSessionWriter;
import org.apache.flink.odps.sink.writer.UpsertSessionWriter;
import org.apache.flink.odps.table.OdpsOptions;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.shaded.odps.com.aliyun.odps.Column;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.ArrayRecord;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.functions.sink.TwoPhaseCommitSinkFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Sink for odps record. */
public class OdpsRecordSink<T> extends TwoPhaseCommitSinkFunction<T, String, Void> {
    private static final Logger LOG = LoggerFactory.getLogger(OdpsRecordSink.class);

    private final Configuration config;
    private final OdpsConf odpsConf;
    private final TableIdentifier identifier;
    private final String partition;
    private final boolean isUpsert;
    /**
     * Falls back to DefaultOdpsRecordConverter when none is given; the converter fills records
     * laid out by the table's columns.
     */
    private OdpsRecordConverter<T> recordConverter;

    private transient TableTunnel tunnel;
    protected transient OdpsRecordWriter recordWriter;
    protected transient TableSchema tableSchema;
    protected transient boolean init;

    public OdpsRecordSink(
            Configuration config,
            OdpsConf odpsConf,
            TableIdentifier identifier,
            String partition,
            OdpsRecordConverter<T> recordConverter) {
        super(new StringSerializer(), new VoidSerializer());
        this.config = config;
        // Only the value "upsert", in any letter case, selects upsert writers; every other value
        // selects upload writers.
        this.isUpsert = config.getString(OdpsOptions.SINK_OPERATION).equalsIgnoreCase("upsert");
        if (odpsConf == null) {
            this.odpsConf = OdpsUtils.getOdpsConf();
        } else {
            this.odpsConf = odpsConf;
        }
        this.identifier = identifier;
        this.partition = partition;
        if (recordConverter == null) {
            this.recordConverter = new DefaultOdpsRecordConverter<>();
        } else {
            this.recordConverter = recordConverter;
        }
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        initResource();
    }

    /**
     * Guarded by init, so open, beginTransaction and recovery may all call it while the tunnel and
     * schema are built only once.
     */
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
            this.tableSchema =
                    odps.tables()
                            .get(identifier.getProject(), identifier.getSchema(), identifier.getTable())
                            .getSchema();
            this.init = true;
        }
    }

    @Override
    protected void invoke(String transaction, T value, SinkFunction.Context context) throws Exception {
        // Values arriving under a transaction other than the current writer's are dropped.
        if (!transaction.equals(recordWriter.getId())) {
            return;
        }
        // A fresh record is built for each value with all the table's columns, so the converter
        // never sees fields left over from an earlier value.
        ArrayRecord record =
                new ArrayRecord(
                        tableSchema.getColumns().toArray(new Column[0]), false, null, true);
        recordConverter.convert(value, record);
        recordWriter.addElement(record);
    }

    @Override
    protected String beginTransaction() throws Exception {
        // The first transaction can begin during initializeState, which runs before open, so
        // resources may still be missing here.
        if (this.tunnel == null || this.tableSchema == null) {
            initResource();
        }
        // A new writer is created for every transaction, and its id is what later calls compare
        // against.
        if (isUpsert) {
            recordWriter = new UpsertSessionWriter(tunnel, identifier, partition, config);
        } else {
            recordWriter = new UploadSessionWriter(tunnel, identifier, partition, config);
        }
        return recordWriter.getId();
    }

    @Override
    protected void preCommit(String transaction) throws Exception {
        if (transaction.equals(recordWriter.getId())) {
            // Buffered records are flushed before close, so everything has reached the session
            // before commit.
            recordWriter.flush(false);
            recordWriter.close();
        }
    }

    @Override
    protected void commit(String transaction) {
        // The current transaction is committed through its own writer; any other id came from
        // restored state.
        if (transaction.equals(recordWriter.getId())) {
            recordWriter.commit();
        } else {
            recoverAndCommit(transaction);
        }
    }

    @Override
    protected void recoverAndCommit(String transaction) {
        try {
            // Recovery may run before open, so resources are set up first; a writer of its own
            // then recovers the stored id and commits it.
            initResource();
            OdpsRecordWriter writer = isUpsert
                    ? new UpsertSessionWriter(tunnel, identifier, partition, config)
                    : new UploadSessionWriter(tunnel, identifier, partition, config);
            writer.recover(transaction);
            writer.commit();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    protected void abort(String transaction) {
        // Only the current writer is closed on abort; an aborted transaction restored from state
        // is left untouched.
        if (recordWriter != null && transaction.equals(recordWriter.getId())) {
            try {
                recordWriter.close();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }
}
