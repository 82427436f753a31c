package org.apache.flink.odps.sink.common;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.flink.api.common.operators.MailboxExecutor;
import org.apache.flink.odps.sink.event.SinkTaskEvent;
import org.apache.flink.odps.sink.event.TaskAckEvent;
import org.apache.flink.runtime.jobgraph.OperatorID;
import org.apache.flink.runtime.jobgraph.tasks.TaskOperatorEventGateway;
import org.apache.flink.runtime.operators.coordination.CoordinationRequest;
import org.apache.flink.runtime.state.StateSnapshotContext;
import org.apache.flink.streaming.api.operators.AbstractUdfStreamOperator;
import org.apache.flink.streaming.api.operators.BoundedOneInput;
import org.apache.flink.streaming.api.operators.OneInputStreamOperator;
import org.apache.flink.streaming.api.operators.TimestampedCollector;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;
import org.apache.flink.util.SerializedValue;

/**
 * Runs a write function in a task: hands it the task's runtime, takes its checkpoints and the end
 * of the input to it, and carries its events to the write coordinator and the answers back.
 *
 * <p>The function waits for the answers inside a checkpoint, while Flink holds back the events a
 * coordinator sends to a task until the task's checkpoint is taken: so each event goes as a
 * coordination request, and its answer comes back as a mail of the task. A report that is not
 * committed yet is asked again every 100 ms.
 */
public abstract class AbstractWriteOperator<I> extends AbstractUdfStreamOperator<Object, OdpsWriteFunction<I>>
        implements OneInputStreamOperator<I, Object>, BoundedOneInput {

    private static final long serialVersionUID = 1L;

    private final OdpsWriteFunction<I> function;
    private transient TaskOperatorEventGateway coordinatorGateway;
    private transient OperatorID operatorId;
    private transient MailboxExecutor mailboxExecutor;
    private transient TimestampedCollector<Object> collector;

    protected AbstractWriteOperator(OdpsWriteFunction<I> function) {
        super(function);
        this.function = function;
    }

    /** The way to the coordinator, and the executor whose mails the function yields to. */
    public void setCoordinatorGateway(
            TaskOperatorEventGateway coordinatorGateway, OperatorID operatorId, MailboxExecutor mailboxExecutor) {
        this.coordinatorGateway = coordinatorGateway;
        this.operatorId = operatorId;
        this.mailboxExecutor = mailboxExecutor;
    }

    @Override
    public void open() throws Exception {
        function.setRuntime(event -> ask((SinkTaskEvent) event), getProcessingTimeService(), mailboxExecutor,
                getRuntimeContext().getTaskInfo().getIndexOfThisSubtask(),
                getRuntimeContext().getTaskInfo().getNumberOfParallelSubtasks());
        super.open();
        collector = new TimestampedCollector<>(output);
    }

    private void ask(SinkTaskEvent event) {
        CompletableFuture<?> answer;
        try {
            answer = coordinatorGateway.sendRequestToCoordinator(
                    operatorId, new SerializedValue<CoordinationRequest>(event));
        } catch (Exception e) {
            answer = CompletableFuture.failedFuture(e);
        }
        answer.whenComplete((response, error) -> {
            if (error != null) {
                mailboxExecutor.execute(() -> {
                    throw new Exception("The ODPS write coordinator did not answer " + event, error);
                }, "ODPS write coordinator failure");
            } else if (!event.isBootstrap() && !((TaskAckEvent) response).isCommitted()) {
                CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS).execute(() -> ask(event));
            } else {
                mailboxExecutor.execute(
                        () -> function.handleOperatorEvent((TaskAckEvent) response), "ODPS write coordinator answer");
            }
        });
    }

    /** The write functions use no context: they get none. */
    @Override
    public void processElement(StreamRecord<I> element) throws Exception {
        collector.setTimestamp(element);
        function.processElement(element.getValue(), null, collector);
    }

    @Override
    public void snapshotState(StateSnapshotContext context) throws Exception {
        super.snapshotState(context);
        function.snapshotState(context.getCheckpointId());
    }

    @Override
    public void endInput() throws Exception {
        function.endInput(getRuntimeContext().isCheckpointingEnabled());
    }
}
