/*
 * Serves the insert tasks' coordination requests on the job manager. A bootstrap maps a partition
 * to a shared write session. A report is filed under its checkpoint and task until every task is
 * counted; then commitReports commits each session and moves the reports into committed. The
 * fields sessions, reports, committed and ended are the state the requests share. Nothing is
 * checkpointed, so a reset empties all four, and a reset subtask loses only its own entries.
 */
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
import org.apache.flink.runtime.operators.coordination.CoordinationRequest;
import org.apache.flink.runtime.operators.coordination.CoordinationRequestHandler;
import org.apache.flink.runtime.operators.coordination.CoordinationResponse;
import org.apache.flink.runtime.operators.coordination.OperatorCoordinator;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.TableIdentifier;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.enviroment.EnvironmentSettings;
import org.apache.flink.shaded.odps.com.aliyun.odps.table.write.WriterCommitMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The write coordinator of the SQL sink's insert; the tasks ask it through coordination requests.
 * A bootstrap gets the write session of a partition (the partition is created if missing): one
 * session per partition, shared by all tasks, until the next commit. When every task has reported
 * the same checkpoint (or the end of its input), all reported writes are committed, session by
 * session; a task's report is answered as committed from then on.
 */
public class OdpsWriteCoordinator implements OperatorCoordinator, CoordinationRequestHandler {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsWriteCoordinator.class);

    private final Context context;
    private final OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder builder;
    private final TableIdentifier identifier;
    /**
     * Partition spec ("" for none) to the id of its open write session. Each commit empties it, so
     * the next bootstrap of a partition opens a new session.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /** Reported, not yet committed: checkpoint → task → what its writers wrote. */
    private final Map<Long, Map<Integer, List<WriterStatus>>> reports = new HashMap<>();
    /** The committed reports of each task (its last ones). */
    private final Map<Integer, Set<Long>> committed = new HashMap<>();
    /** The tasks that reported the end of their input: they report no later checkpoint. */
    private final Set<Integer> ended = new HashSet<>();
    /**
     * Made in start from the builder's ODPS configuration; the requests use them, so start must
     * run before any request is answered.
     */
    private EnvironmentSettings settings;
    private OdpsMetaDataProvider metaProvider;

    public OdpsWriteCoordinator(Context context, OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder builder) {
        this.context = context;
        this.builder = builder;
        this.identifier = TableIdentifier.of(builder.getProjectName(), builder.getSchemaName(), builder.getTableName());
    }

    @Override
    public void start() {
        settings = OdpsUtils.getEnvironmentSettings(builder.getOdpsConf());
        metaProvider = new OdpsMetaDataProvider(OdpsUtils.getOdps(builder.getOdpsConf()));
    }

    @Override
    public CompletableFuture<CoordinationResponse> handleCoordinationRequest(CoordinationRequest request) {
        try {
            // A request is answered at once. Any failure, such as an exceeded partition limit or a
            // failed ODPS call, fails the whole job as well as the task's future, which the
            // operator turns into an exception in its mailbox.
            return CompletableFuture.completedFuture(answer((SinkTaskEvent) request));
        } catch (Exception e) {
            context.failJob(e);
            return CompletableFuture.failedFuture(e);
        }
    }

    private TaskAckEvent answer(SinkTaskEvent taskEvent) throws Exception {
        LOG.debug("Request of task {}: {}", taskEvent.getTaskID(), taskEvent);
        if (taskEvent.isBootstrap()) {
            String partition = taskEvent.getRequiredPartition();
            String sessionId = sessions.get(partition);
            if (sessionId == null) {
                // The limit counts the partitions holding a session since the last commit. With a
                // limit of 2 and sessions for p=1 and p=2, a bootstrap of p=3 throws, while p=1
                // again is answered with its session.
                if (sessions.size() >= builder.getWriteOptions().getDynamicPartitionLimit()) {
                    throw new FlinkOdpsException("Writing more than "
                            + builder.getWriteOptions().getDynamicPartitionLimit() + " partitions between two commits to "
                            + identifier + "; the limit is sink.dynamic-partition.limit.");
                }
                // An empty spec stands for writing without a partition, so there is nothing to
                // create.
                if (!partition.isEmpty()) {
                    OdpsUtils.createPartitionIfNeeded(metaProvider, identifier, partition);
                }
                // A null session id asks for a new session; its id is kept so that every later
                // bootstrap of this partition joins it.
                sessionId = OdpsUtils.getOrCreateWriteSession(identifier, partition, null, settings).getId();
                sessions.put(partition, sessionId);
            }
            // A bootstrap is not a report: it is answered as not committed, and the operator
            // passes it to the function without asking again.
            return new TaskAckEvent(partition, sessionId, false);
        }
        int task = taskEvent.getTaskID();
        long checkpoint = taskEvent.getCheckpointID();
        // The set is made here for each reporting task; commitReports relies on it when it marks
        // the task's checkpoints.
        Set<Long> done = committed.computeIfAbsent(task, t -> new HashSet<>());
        // A report of a checkpoint already committed for this task changes nothing and is answered
        // as committed; this ends the operator's re-asks every 100 ms.
        if (!done.contains(checkpoint)) {
            Map<Integer, List<WriterStatus>> group = reports.computeIfAbsent(checkpoint, id -> new HashMap<>());
            // The re-asks repeat the same report, so only the first one is filed and its writes
            // are not added twice.
            if (!group.containsKey(task)) {
                LOG.info("Task {} reported checkpoint {}: {}", task, checkpoint, taskEvent.getWriteStatus());
                // Once a task reports a later checkpoint, its older committed ids are dropped, so
                // the set stays small.
                done.removeIf(id -> id < checkpoint);
                group.put(task, taskEvent.getWriteStatus());
            }
            if (taskEvent.isEndInput()) {
                ended.add(task);
            }
            // A task that ended its input counts toward every checkpoint. With parallelism 3, task
            // 0 ended and tasks 1 and 2 reporting checkpoint 7, counted is {0,1,2} and the commit
            // runs, even though task 0's report sits under another checkpoint id.
            Set<Integer> counted = new HashSet<>(ended);
            counted.addAll(group.keySet());
            if (counted.size() == context.currentParallelism()) {
                commitReports();
            }
        }
        // Before the commit, the task is told its report is not committed and asks again; after
        // it, done holds the checkpoint.
        return new TaskAckEvent("", "", done.contains(checkpoint));
    }

    /** Commits the writes reported so far, one commit per session with all its writers' messages. */
    private void commitReports() throws Exception {
        // The pending reports of all checkpoints are grouped by session id in the order first met,
        // so each session gets one commit with the messages of all its writers.
        Map<String, List<WriterStatus>> bySession = new LinkedHashMap<>();
        reports.values().forEach(group -> group.values().forEach(statuses -> statuses.forEach(status ->
                bySession.computeIfAbsent(status.getSessionId(), id -> new ArrayList<>()).add(status))));
        for (List<WriterStatus> statuses : bySession.values()) {
            WriterStatus first = statuses.get(0);
            // The session is reopened by its id. Its first status gives the partition spec for all
            // of them, since a session is opened for one partition.
            OdpsUtils.getOrCreateWriteSession(identifier, first.getPartitionSpec(), first.getSessionId(), settings)
                    .commit(statuses.stream().map(WriterStatus::getWriterMessage).toArray(WriterCommitMessage[]::new));
            LOG.info("Committed session {} of {} {}: {} rows", first.getSessionId(), identifier,
                    first.getPartitionSpec(), statuses.stream().mapToLong(WriterStatus::getTotalRecords).sum());
        }
        // Marks each reported checkpoint as committed for its task, then empties reports and
        // sessions: later reports start a new round and later bootstraps get new sessions.
        reports.forEach((checkpoint, group) -> group.keySet().forEach(task -> committed.get(task).add(checkpoint)));
        reports.clear();
        sessions.clear();
    }

    /** The tasks use coordination requests, no events. */
    @Override
    public void handleEventFromOperator(int subtask, int attemptNumber, OperatorEvent event) {
        throw new UnsupportedOperationException("The write tasks ask through coordination requests.");
    }

    @Override
    public void checkpointCoordinator(long checkpointId, CompletableFuture<byte[]> result) {
        // No coordinator state is saved: an empty array is the whole snapshot.
        result.complete(new byte[0]);
    }

    @Override
    public void notifyCheckpointComplete(long checkpointId) {
    }

    @Override
    public void resetToCheckpoint(long checkpointId, @Nullable byte[] checkpointData) {
        // A restore starts from nothing; no session, report or end of input from before the
        // restore is kept.
        sessions.clear();
        reports.clear();
        committed.clear();
        ended.clear();
    }

    @Override
    public void subtaskReset(int subtask, long checkpointId) {
        // Only this subtask's entries go: its pending reports, committed checkpoints and end of
        // input, so its next attempt is counted afresh. The open sessions stay for the other
        // tasks.
        reports.values().forEach(group -> group.remove(subtask));
        committed.remove(subtask);
        ended.remove(subtask);
    }

    @Override
    public void executionAttemptFailed(int subtask, int attemptNumber, @Nullable Throwable reason) {
    }

    @Override
    public void executionAttemptReady(int subtask, int attemptNumber, SubtaskGateway gateway) {
    }

    @Override
    public void close() {
    }

    /** Makes the coordinator of one write operator. */
    static class Provider implements OperatorCoordinator.Provider {

        private static final long serialVersionUID = 1L;

        private final OperatorID operatorId;
        private final OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder builder;

        Provider(OperatorID operatorId, OdpsWriteOperatorFactory.OdpsWriteOperatorFactoryBuilder builder) {
            this.operatorId = operatorId;
            this.builder = builder;
        }

        @Override
        public OperatorID getOperatorId() {
            return operatorId;
        }

        @Override
        public OperatorCoordinator create(Context context) {
            // Each coordinator gets the operators' builder, and takes its table names, ODPS
            // configuration and write options from it.
            return new OdpsWriteCoordinator(context, builder);
        }
    }
}
