/*
 * Streams records into an ODPS table through one streaming upload session and record pack per
 * partition spec, plugging into the base class's per-partition lifecycle. initResource opens the
 * session and its pack, and invoke appends to the pack, flushing once its buffered size passes
 * bufferSize. checkpoint flushes every non-empty pack, and releaseResource flushes one pack and
 * then drops it.
 */
package org.apache.flink.odps.sink.datastream;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.common.OdpsRecordConverter;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.shaded.odps.com.aliyun.odps.data.Record;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TableTunnel;
import org.apache.flink.shaded.odps.com.aliyun.odps.tunnel.TunnelException;
import org.apache.flink.shaded.odps.com.aliyun.odps.utils.StringUtils;

/** Sink for Dynamic partition streaming tunnel. */
public class DynamicStreamingTunnelSink<T> extends DynamicPartitionRecordSink<T> {
    /**
     * Keyed by partition spec, with the empty spec for a non-partitioned table; an entry exists
     * only between initResource and releaseResource for that spec.
     */
    protected transient Map<String, TableTunnel.StreamRecordPack> recordPackMap;

    public DynamicStreamingTunnelSink(
            Configuration config,
            OdpsConf odpsConf,
            TableIdentifier identifier,
            PartitionAssigner<T> partitionAssigner,
            OdpsRecordConverter<T> converter,
            SinkInterceptor interceptor) {
        super(config, odpsConf, identifier, partitionAssigner, converter, interceptor);
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        this.recordPackMap = new ConcurrentHashMap<>();
    }

    @Override
    public void invoke(String partition, Record value) throws Exception {
        // The pack is present because the base invoke calls initResource for a new spec before any
        // write reaches this method.
        TableTunnel.StreamRecordPack recordPack = recordPackMap.get(partition);
        recordPack.append(value);
        // Records accumulate until the pack's data size passes the limit. For example, with
        // bufferSize 4194304 bytes, appends continue until the pack holds more than 4194304 bytes,
        // and then one flush sends them all.
        if (recordPack.getDataSize() > bufferSize) {
            recordPack.flush();
        }
    }

    @Override
    public void checkpoint(FunctionSnapshotContext context) throws Exception {
        for (TableTunnel.StreamRecordPack recordPack : recordPackMap.values()) {
            // flush buffered data.
            if (recordPack.getRecordCount() > 0) {
                recordPack.flush();
            }
        }
    }

    @Override
    protected void initResource(String partitionSpec) throws IOException {
        TableTunnel.StreamUploadSession session;
        try {
            // A non-empty spec also sets the session to create the partition and bind to it; the
            // empty spec writes to the table itself.
            if (StringUtils.isNullOrEmpty(partitionSpec)) {
                session =
                    tunnel.buildStreamUploadSession(identifier.getProject(), identifier.getTable())
                        .setSchemaName(identifier.getSchema())
                        .build();
            } else {
                session =
                    tunnel.buildStreamUploadSession(identifier.getProject(), identifier.getTable())
                        .setSchemaName(identifier.getSchema())
                        .setCreatePartition(true)
                        .setPartitionSpec(partitionSpec)
                        .build();
            }
            TableTunnel.StreamRecordPack recordPack = session.newRecordPack(OdpsUtils.compressOptionOf(compressAlgorithm));
            this.recordPackMap.put(partitionSpec, recordPack);
        } catch (TunnelException e) {
            // The request id is kept in the message so that the failing tunnel call can be traced.
            throw new IOException(e.getRequestId() + ": " + e.getMessage(), e);
        }
    }

    @Override
    protected void releaseResource(String partitionName) throws IOException {
        TableTunnel.StreamRecordPack recordPack = this.recordPackMap.get(partitionName);
        // Buffered records are flushed before the pack is dropped, so releasing an idle partition
        // loses none of them.
        if (recordPack.getRecordCount() > 0) {
            recordPack.flush();
        }
        this.recordPackMap.remove(partitionName);
        LOG.info("Released resources for partition: {}", partitionName);
    }
}
