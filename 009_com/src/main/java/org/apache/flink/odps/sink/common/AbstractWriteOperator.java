package org.apache.flink.odps.sink.common;

import org.apache.flink.api.common.operators.MailboxExecutor;
import org.apache.flink.runtime.operators.coordination.OperatorEvent;
import org.apache.flink.runtime.operators.coordination.OperatorEventGateway;
import org.apache.flink.runtime.operators.coordination.OperatorEventHandler;
import org.apache.flink.runtime.state.StateSnapshotContext;
import org.apache.flink.streaming.api.operators.AbstractUdfStreamOperator;
import org.apache.flink.streaming.api.operators.BoundedOneInput;
import org.apache.flink.streaming.api.operators.OneInputStreamOperator;
import org.apache.flink.streaming.api.operators.TimestampedCollector;
import org.apache.flink.streaming.runtime.streamrecord.StreamRecord;

/**
 * Runs a write function in a task: hands it the task's runtime, takes its checkpoints and the end
 * of the input to it, and passes it the write coordinator's events.
 */
public abstract class AbstractWriteOperator<I> extends AbstractUdfStreamOperator<Object, OdpsWriteFunction<I>>
        implements OneInputStreamOperator<I, Object>, OperatorEventHandler, BoundedOneInput {

    private static final long serialVersionUID = 1L;

    private final OdpsWriteFunction<I> function;
    private transient OperatorEventGateway eventGateway;
    private transient MailboxExecutor mailboxExecutor;
    private transient TimestampedCollector<Object> collector;

    protected AbstractWriteOperator(OdpsWriteFunction<I> function) {
        super(function);
        this.function = function;
    }

    public void setEventGateway(OperatorEventGateway eventGateway, MailboxExecutor mailboxExecutor) {
        this.eventGateway = eventGateway;
        this.mailboxExecutor = mailboxExecutor;
    }

    @Override
    public void open() throws Exception {
        function.setRuntime(eventGateway, getProcessingTimeService(), mailboxExecutor,
                getRuntimeContext().getTaskInfo().getIndexOfThisSubtask(),
                getRuntimeContext().getTaskInfo().getNumberOfParallelSubtasks());
        super.open();
        collector = new TimestampedCollector<>(output);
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
        function.endInput();
    }

    @Override
    public void handleOperatorEvent(OperatorEvent event) {
        function.handleOperatorEvent(event);
    }
}
