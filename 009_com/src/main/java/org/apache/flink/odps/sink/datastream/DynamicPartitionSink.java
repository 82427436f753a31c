/*
 * Buffers a stream of records per target partition and writes them through resources that
 * subclasses create, flush and release. open builds the tunnel client, reads the table schema and
 * starts an idle-partition timer handler. Each invoke then works out a partition spec, creates the
 * partition and its resource on first use, refreshes the idle timer and hands the value to
 * doWrite. When a partition gets no records for the configured idle period, a timer callback
 * releases its resource, and the next record for it goes through initResource again. Checkpoints
 * and close both run through snapshotState, which wraps the subclass checkpoint hook in the
 * optional interceptor calls.
 */
package org.apache.flink.odps.sink.datastream;

import com.alibaba.ververica.odps.shaded.io.netty.util.internal.StringUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.sink.table.TableUtils;
import org.apache.flink.odps.table.OdpsOptions;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsMetaDataProvider;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.shaded.odps.com.aliyun.odps.Odps;
import org.apache.flink.shaded.odps.com.aliyun.odps.TableSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.operators.StreamingRuntimeContext;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Base class for Dynamic partition sink function. */
public abstract class DynamicPartitionSink<T> extends RichSinkFunction<T>
        implements CheckpointedFunction {
    protected static final Logger LOG = LoggerFactory.getLogger(DynamicPartitionSink.class);

    protected Configuration config;
    protected OdpsConf odpsConf;
    protected TableIdentifier identifier;
    protected PartitionAssigner<T> partitionAssigner;
    /**
     * Buffer size in bytes, read from the configured memory size; subclasses compare buffered data
     * against it to decide when to flush.
     */
    protected long bufferSize;
    protected int maxRetries;
    protected long retryDelay;
    protected String compressAlgorithm;

    /**
     * Idle period given to the auto-release handler: a partition that receives no record for this
     * long has its resource released.
     */
    protected long idlePartitionTimeout;

    // interceptor
    protected SinkInterceptor interceptor;

    /**
     * Specs whose resource is currently open, with the empty string standing for a non-partitioned
     * table. An entry is added only after initResource succeeds and removed only after
     * releaseResource succeeds, so membership tells invoke whether a resource has to be opened.
     */
    protected transient Set<String> initedParitions;
    protected transient PartitionAutoReleaseHandler autoReleaseHandler;
    protected transient OdpsMetaDataProvider tableMetaProvider;
    protected transient TableTunnel tunnel;
    protected transient TableSchema tableSchema;

    protected DynamicPartitionSink(
            Configuration config,
            OdpsConf odpsConf,
            TableIdentifier identifier,
            PartitionAssigner<T> partitionAssigner,
            SinkInterceptor interceptor) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(odpsConf);
        Preconditions.checkNotNull(identifier);
        // An identifier without a schema is rebuilt from project and table alone, and the rebuilt
        // form is used by every later lookup.
        if (identifier.getSchema() == null) {
            identifier = TableIdentifier.of(identifier.getProject(), identifier.getTable());
        }
        this.config = config;
        this.odpsConf = odpsConf;
        this.identifier = identifier;
        this.partitionAssigner = partitionAssigner;
        this.interceptor = interceptor;
        this.bufferSize = config.get(OdpsOptions.INSERT_WRITER_BUFFER_SIZE).getBytes();
        this.maxRetries = config.getInteger(OdpsOptions.RETRY_MAX_TIMES);
        this.retryDelay = config.getLong(OdpsOptions.RETRY_DELAY_MILLIS);
        this.compressAlgorithm = config.getString(OdpsOptions.SINK_COMPRESS_ALGO);
        this.idlePartitionTimeout = config.getLong(OdpsOptions.SINK_IDLE_PARTITION_TIMEOUT);
    }

    protected abstract void initResource(String partitionSpec) throws Exception;

    protected abstract void releaseResource(String partitionSpec) throws Exception;

    protected abstract void doWrite(String partitionSpec, T value) throws Exception;

    protected abstract void checkpoint(FunctionSnapshotContext context) throws Exception;

    @Override
    public void open(Configuration parameters) throws Exception {
        Odps odps = OdpsUtils.getOdps(odpsConf);

        org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.Configuration conf =
                org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.Configuration.builder(odps)
                        .withRetryLogger(new TableUtils.RetryLogger())
                        .withRetryPolicy(new TableUtils.FlinkDefaultRetryPolicy())
                        .build();
        // The tunnel is built first with the retry logger and retry policy; the endpoint and quota
        // are overridden only when configured as non-empty strings.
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
        // The cast requires this function to run inside a streaming operator, whose
        // processing-time service drives the idle-partition timers.
        this.autoReleaseHandler =
                new PartitionAutoReleaseHandler(
                        ((StreamingRuntimeContext) getRuntimeContext()).getProcessingTimeService(),
                        idlePartitionTimeout);
        this.initedParitions = ConcurrentHashMap.newKeySet();
        this.tableMetaProvider = new OdpsMetaDataProvider(odps);

        LOG.info(
                "DynamicPartitionRecordSink opened with buffer size {}",
                this.bufferSize);
    }

    /**
     * Nothing is stored in or restored from operator state; buffered data reaches the table only
     * through the subclass checkpoint hook.
     */
    @Override
    public void initializeState(FunctionInitializationContext functionInitializationContext)
            throws Exception {
    }

    @Override
    public void invoke(T value, SinkFunction.Context context) throws Exception {
        // 1 execute interceptor, if filtered do nothing.
        if (interceptor != null) {
            interceptor.beforeInvoke(value, context);
            // A filter that returns false drops the value after beforeInvoke has run, so
            // afterInvoke is never called for that value.
            if (!interceptor.invokeFilter(value, context)) {
                return;
            }
        }

        // 2 assign partition and init resources if needed
        String partitionSpec;
        if (partitionAssigner != null) {
            // The assigner gets no context argument. Without an assigner, every value goes to the
            // empty spec, meaning the whole non-partitioned table.
            partitionSpec = partitionAssigner.getPartitionSpec(value, null);
        } else {
            partitionSpec = "";
        }

        // Runs on the first record for a spec, or the first after an idle release. The partition
        // is created when needed, except for the empty spec, and the resource is opened before the
        // spec is marked. If initResource fails, the spec stays unmarked and the next record tries
        // again.
        if (!initedParitions.contains(partitionSpec)) {
            if (!StringUtils.isNullOrWhitespaceOnly(partitionSpec)) {
                OdpsUtils.createPartitionIfNeeded(
                        tableMetaProvider, identifier, partitionSpec);
            }
            initResource(partitionSpec);
            initedParitions.add(partitionSpec);
        }
        // The timer is registered once per spec, and every record moves the last-message time
        // forward, which keeps a busy partition from being released.
        if (!autoReleaseHandler.containsPartition(partitionSpec)) {
            autoReleaseHandler.registerTimer(partitionSpec, () -> releaseInternal(partitionSpec));
        }
        autoReleaseHandler.updateLastMessageTime(partitionSpec);

        // 3 write record.
        doWrite(partitionSpec, value);

        if (interceptor != null) {
            interceptor.afterInvoke(value, context);
        }
    }

    /**
     * Serves both the timer callback and the explicit release path, and does nothing for a spec
     * that is already released. A failing releaseResource is rethrown unchecked and leaves the
     * spec marked as open.
     */
    private void releaseInternal(String partitionSpec) {
        if (initedParitions.contains(partitionSpec)) {
            try {
                releaseResource(partitionSpec);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            initedParitions.remove(partitionSpec);
        }
    }

    /**
     * Releases the resource and also removes the idle timer, so no later callback fires for this
     * spec.
     */
    protected void releaseResourceAndDeleteTimer(String partitionSpec) {
        try {
            releaseInternal(partitionSpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        autoReleaseHandler.unRegisterTimer(partitionSpec);
    }

    @Override
    public void snapshotState(FunctionSnapshotContext functionSnapshotContext) throws Exception {
        if (interceptor != null) {
            interceptor.beforeCheckpoint(functionSnapshotContext);
            // A false checkpointFilter skips both the subclass checkpoint and afterCheckpoint for
            // this snapshot.
            if (!interceptor.checkpointFilter(functionSnapshotContext)) {
                return;
            }
        }

        checkpoint(functionSnapshotContext);

        if (interceptor != null) {
            interceptor.afterCheckpoint(functionSnapshotContext);
        }
    }

    @Override
    public void close() throws Exception {
        // Close reuses the snapshot path with a null context to flush buffered data, so checkpoint
        // implementations and interceptor hooks must accept null here.
        snapshotState(null);
    }
}
