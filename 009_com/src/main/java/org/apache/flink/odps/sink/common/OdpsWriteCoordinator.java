package org.apache.flink.odps.sink.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.apache.flink.odps.FlinkOdpsException;
import org.apache.flink.odps.sink.event.SinkTaskEvent;
import org.apache.flink.odps.sink.event.TaskAckEvent;
import org.apache.flink.odps.sink.utils.WriterStatus;
import org.apache.flink.odps.util.OdpsMetaDataProvider;
import org.apache.flink.odps.util.OdpsUtils;
import org.apache.flink.runtime.jobgraph.OperatorID;
import org.apache.flink.runtime.operators.coordination.OperatorCoordinator;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.EnvironmentSettings;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.WriterCommitMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The write coordinator of the SQL sink's insert. A bootstrap gets the write session of a
 * partition (the partition is created if missing): one session per partition, shared by all tasks,
 * until the next commit. When every task has reported a checkpoint (or the end of its input), all
 * reported writes are committed, session by session, and every task is told so.
 */
public class OdpsWriteCoordinator implements OperatorCoordinator {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsWriteCoordinator.class);

    private final Context context;
    private final OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder conf;
    private final TableIdentifier identifier;
    private final Map<Integer, SubtaskGateway> gateways = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Long, Set<Integer>> reported = new HashMap<>();
    private final List<WriterStatus> pending = new ArrayList<>();
    private EnvironmentSettings settings;
    private OdpsMetaDataProvider metaProvider;

    public OdpsWriteCoordinator(Context context, OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder conf) {
        this.context = context;
        this.conf = conf;
        this.identifier = TableIdentifier.of(conf.getProjectName(), conf.getSchemaName(), conf.getTableName());
    }

    @Override
    public void start() {
        settings = OdpsUtils.getEnvironmentSettings(conf.getOdpsConf());
        metaProvider = new OdpsMetaDataProvider(OdpsUtils.getOdps(conf.getOdpsConf()));
    }

    @Override
    public void handleEventFromOperator(int subtask, int attemptNumber, OperatorEvent event) throws Exception {
        SinkTaskEvent taskEvent = (SinkTaskEvent) event;
        LOG.info("Event from task {}: {}", subtask, taskEvent);
        if (taskEvent.isBootstrap()) {
            String partition = taskEvent.getRequiredPartition();
            String sessionId = sessions.get(partition);
            if (sessionId == null) {
                if (sessions.size() >= conf.getWriteOptions().getDynamicPartitionLimit()) {
                    context.failJob(new FlinkOdpsException("Writing more than "
                            + conf.getWriteOptions().getDynamicPartitionLimit() + " partitions between two commits to "
                            + identifier + "; the limit is sink.dynamic-partition.limit."));
                    return;
                }
                if (!partition.isEmpty()) {
                    OdpsUtils.createPartitionIfNeeded(metaProvider, identifier, partition);
                }
                sessionId = OdpsUtils.getOrCreateWriteSession(identifier, partition, null, settings).getId();
                sessions.put(partition, sessionId);
            }
            send(subtask, new TaskAckEvent(partition, sessionId, false));
            return;
        }
        pending.addAll(taskEvent.getWriteStatus());
        Set<Integer> tasks = reported.computeIfAbsent(taskEvent.getCheckpointID(), id -> new HashSet<>());
        tasks.add(subtask);
        if (tasks.size() == context.currentParallelism()) {
            reported.remove(taskEvent.getCheckpointID());
            commitPending();
            for (int task : tasks) {
                send(task, new TaskAckEvent("", "", true));
            }
        }
    }

    /** Commits the writes reported so far, one commit per session with all its writers' messages. */
    private void commitPending() throws Exception {
        Map<String, List<WriterStatus>> bySession = new LinkedHashMap<>();
        for (WriterStatus status : pending) {
            bySession.computeIfAbsent(status.getSessionId(), id -> new ArrayList<>()).add(status);
        }
        for (List<WriterStatus> statuses : bySession.values()) {
            WriterStatus first = statuses.get(0);
            OdpsUtils.getOrCreateWriteSession(identifier, first.getPartitionSpec(), first.getSessionId(), settings)
                    .commit(statuses.stream().map(WriterStatus::getWriterMessage).toArray(WriterCommitMessage[]::new));
            LOG.info("Committed session {} of {} {}: {} rows", first.getSessionId(), identifier,
                    first.getPartitionSpec(), statuses.stream().mapToLong(WriterStatus::getTotalRecords).sum());
        }
        pending.clear();
        sessions.clear();
    }

    private void send(int subtask, TaskAckEvent event) {
        if (gateways.containsKey(subtask)) {
            gateways.get(subtask).sendEvent(event);
        }
    }

    @Override
    public void checkpointCoordinator(long checkpointId, CompletableFuture<byte[]> result) {
        result.complete(new byte[0]);
    }

    @Override
    public void notifyCheckpointComplete(long checkpointId) {
    }

    @Override
    public void resetToCheckpoint(long checkpointId, @Nullable byte[] checkpointData) {
        sessions.clear();
        reported.clear();
        pending.clear();
    }

    @Override
    public void subtaskReset(int subtask, long checkpointId) {
        reported.values().forEach(tasks -> tasks.remove(subtask));
    }

    @Override
    public void executionAttemptFailed(int subtask, int attemptNumber, @Nullable Throwable reason) {
        gateways.remove(subtask);
    }

    @Override
    public void executionAttemptReady(int subtask, int attemptNumber, SubtaskGateway gateway) {
        gateways.put(subtask, gateway);
    }

    @Override
    public void close() {
    }

    /** Makes the coordinator of one write operator. */
    static class Provider implements OperatorCoordinator.Provider {

        private static final long serialVersionUID = 1L;

        private final OperatorID operatorId;
        private final OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder conf;

        Provider(OperatorID operatorId, OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder conf) {
            this.operatorId = operatorId;
            this.conf = conf;
        }

        @Override
        public OperatorID getOperatorId() {
            return operatorId;
        }

        @Override
        public OperatorCoordinator create(Context context) {
            return new OdpsWriteCoordinator(context, conf);
        }
    }
}
