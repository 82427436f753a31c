package org.apache.flink.odps.sink.common;

import java.io.IOException;

import org.apache.flink.api.common.functions.AbstractRichFunction;
import org.apache.flink.api.common.operators.MailboxExecutor;
import org.apache.flink.api.common.operators.ProcessingTimeService;
import org.apache.flink.api.common.state.CheckpointListener;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.odps.sink.partition.PartitionAssigner;
import org.apache.flink.odps.util.OdpsConf;
import org.apache.flink.odps.util.OdpsMetaDataProvider;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;
import org.apache.flink.runtime.operators.coordination.OperatorEventGateway;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.DataSchema;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.EnvironmentSettings;
import org.apache.flink.streaming.api.functions.ProcessFunction;
import org.apache.flink.table.types.logical.RowType;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The function of a write task of the SQL sink, run by {@link AbstractWriteOperator}: it gets its
 * write sessions from, and reports its writes to, the write coordinator through the gateway the
 * operator hands in, with the task's runtime, before {@link #open}; the answers come to {@link
 * #handleOperatorEvent}.
 */
public abstract class OdpsWriteFunction<I> extends AbstractRichFunction implements CheckpointListener {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(OdpsWriteFunction.class);

    /** The checkpoint id the tasks report the end of their input under. */
    public static final long END_INPUT = Long.MAX_VALUE;

    protected final Configuration config;
    protected final OdpsConf odpsConf;
    protected final TableIdentifier tableIdentifier;
    /** The static partition ("" if none) when the partition is not dynamic. */
    protected final String partition;
    protected final DataSchema dataSchema;
    protected final boolean isDynamicPartition;
    protected final OdpsWriteOptions writeOptions;
    protected final PartitionAssigner<I> partitionAssigner;
    protected final WriteOperationType writeOperationType;
    protected final RowType rowType;

    protected transient OperatorEventGateway eventGateway;
    protected transient ProcessingTimeService processingTimeService;
    protected transient MailboxExecutor executor;
    protected transient int taskID;
    protected transient int taskParallel;
    protected transient EnvironmentSettings settings;
    protected transient boolean inputEnded;
    private transient OdpsMetaDataProvider tableMetaProvider;

    protected OdpsWriteFunction(
            Configuration config,
            OdpsConf odpsConf,
            TableIdentifier identifier,
            String partition,
            DataSchema dataSchema,
            boolean isDynamicPartition,
            OdpsWriteOptions writeOptions,
            PartitionAssigner<I> partitionAssigner,
            WriteOperationType writeOperationType,
            RowType rowType) {
        this.config = config;
        this.odpsConf = odpsConf;
        this.tableIdentifier = identifier;
        this.partition = partition;
        this.dataSchema = dataSchema;
        this.isDynamicPartition = isDynamicPartition;
        this.writeOptions = writeOptions;
        this.partitionAssigner = partitionAssigner;
        this.writeOperationType = writeOperationType;
        this.rowType = rowType;
    }

    /** Hands in the task's runtime; the operator calls it before {@link #open}. */
    public void setRuntime(OperatorEventGateway eventGateway, ProcessingTimeService processingTimeService,
            MailboxExecutor executor, int taskID, int taskParallel) {
        this.eventGateway = eventGateway;
        this.processingTimeService = processingTimeService;
        this.executor = executor;
        this.taskID = taskID;
        this.taskParallel = taskParallel;
    }

    @Override
    public void open(Configuration parameters) throws IOException {
        settings = OdpsUtils.getEnvironmentSettings(odpsConf);
    }

    protected OdpsMetaDataProvider getTableMetaProvider() {
        if (tableMetaProvider == null) {
            tableMetaProvider = new OdpsMetaDataProvider(OdpsUtils.getOdps(odpsConf));
        }
        return tableMetaProvider;
    }

    /** Notes the checkpoint being taken. */
    protected void acknowledgeCheckpoint(long checkpointId) {
        LOG.debug("Task {} takes checkpoint {}", taskID, checkpointId);
    }

    /** Writes one input value (the context is null). */
    public abstract void processElement(I in, ProcessFunction.Context ctx, Collector<Object> out) throws Exception;

    /** Writes out and reports everything up to this checkpoint; returns once it is committed. */
    protected abstract void snapshotState(long checkpointId) throws IOException;

    /**
     * All input is read. With checkpoints, the last one writes out and commits the rest; without,
     * that is done here, as for a last checkpoint ({@link #END_INPUT}), returning once committed.
     */
    public void endInput(boolean checkpointing) throws IOException {
        inputEnded = true;
        if (!checkpointing) {
            snapshotState(END_INPUT);
        }
    }

    public abstract void handleOperatorEvent(OperatorEvent event);

    @Override
    public void notifyCheckpointComplete(long checkpointId) throws Exception {
    }

    @Override
    public void notifyCheckpointAborted(long checkpointId) throws Exception {
    }
}
