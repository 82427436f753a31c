/*
 * Drives one in-process sub-agent call through two phases. prepare registers the invocation once
 * and either enters or replays it, keeping its id; execute awaits the call and installs the
 * terminal result. await runs execute only while the call is not done, so repeated awaits return
 * the same value. When a pending-call registry is given, the call identity is tracked from
 * construction until completion or cancellation. Both phases cast the context to
 * RunnerContextImpl, so any other context type fails.
 */
package org.apache.flink.agents.runtime.subagent;

import java.util.concurrent.CancellationException;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.subagent.SubagentFuture;
import org.apache.flink.agents.api.subagent.SubagentFutures;
import org.apache.flink.agents.api.subagent.SubagentResult;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.subgraph.SubgraphExecution;

/**
 * Future for one in-process sub-agent call. Prepare registers the call and emits the child-entry
 * event. Execute awaits terminal completion and installs the terminal result.
 */
final class InternalSubagentFuture extends SubagentFuture implements PhasedSubagentFuture {

    private final RunnerContext ctx;
    private final InternalSubagentSetup setup;
    private final Object prompt;
    private final @Nullable PendingSubagentCallRegistry registry;
    /**
     * Null until prepare succeeds, and also the guard that makes prepare register the call only
     * once.
     */
    private @Nullable String id;
    private boolean done;
    private boolean cancelled;
    private @Nullable SubagentResult value;

    InternalSubagentFuture(
            String sessionId,
            String callId,
            RunnerContext ctx,
            InternalSubagentSetup setup,
            Object prompt,
            @Nullable PendingSubagentCallRegistry registry) {
        super(sessionId, callId);
        this.ctx = ctx;
        this.setup = setup;
        this.prompt = prompt;
        this.registry = registry;
        // Tracked at construction, so the call counts as pending even before prepare runs.
        if (registry != null) {
            registry.trackPendingSubagentCall(identity());
        }
    }

    @Override
    public void prepare() throws Exception {
        if (cancelled) {
            throw new CancellationException("Sub-agent call cancelled: " + identity());
        }
        // A second prepare returns here instead of registering the same id again, which the call
        // manager would reject as a duplicate. This happens, for example, when execute runs after
        // an explicit prepare.
        if (id != null) {
            return;
        }
        RunnerContextImpl runner = (RunnerContextImpl) ctx;
        // Checked before anything is registered, so an unsupported runtime fails without leaving a
        // registered call behind.
        SubgraphExecution.requireReleasableOperator(runner);
        id =
                SubgraphExecution.prepare(
                        runner, setup.invocation(runner, getSessionId(), getCallId()), prompt);
    }

    @Override
    public void execute() throws Exception {
        prepare();
        RunnerContextImpl runner = (RunnerContextImpl) ctx;
        SubgraphExecution.await(runner, id);
        // SubgraphExecution.finish throws if no terminal result exists once the await has
        // returned.
        complete(SubgraphExecution.finish(runner, id));
    }

    @Override
    public SubagentResult await() throws Exception {
        if (!done) {
            execute();
        }
        // cancel leaves done false. A later await therefore reruns execute, whose prepare throws
        // CancellationException.
        return value;
    }

    @Override
    public void cancel() {
        // Cancelling a completed call does nothing: the result stays readable and the registry
        // entry, already untracked by complete, is left alone.
        if (done) {
            return;
        }
        // Only marks this future; an invocation that prepare already registered is not touched
        // here.
        cancelled = true;
        if (registry != null) {
            registry.untrackPendingSubagentCall(identity());
        }
    }

    @Override
    public boolean isDone() {
        return done || cancelled;
    }

    @Override
    public SubagentFutures combine(SubagentFuture... others) {
        return new SubagentFutureGroup(this, others);
    }

    private String identity() {
        return InternalSubagentDefinition.identity(getSessionId(), getCallId());
    }

    private void complete(SubagentResult outcome) {
        value = outcome;
        done = true;
        if (registry != null) {
            registry.untrackPendingSubagentCall(identity());
        }
    }
}
