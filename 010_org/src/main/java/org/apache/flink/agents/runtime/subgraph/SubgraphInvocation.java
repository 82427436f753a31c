/*
 * Tracks one run of a subgraph, from its first dispatched event to a single result held in a
 * CompletableFuture. dispatch sends each event either to the output list or to the actions the
 * definition matches, and keeps a count of actions in flight. completeAction lowers that count.
 * Once the run has started and nothing is running, tryComplete completes the future exceptionally
 * if a failure was latched, or otherwise with the definition's finish applied to the collected
 * outputs. A recorded result can instead be installed before any dispatch, which marks the run as
 * replayed. Callers block on awaitResult, either directly or through a runner context.
 */
package org.apache.flink.agents.runtime.subgraph;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.plan.utils.CancellationUtils;
import org.apache.flink.agents.runtime.context.JavaRunnerContextImpl;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.memory.MemoryScope;
import org.apache.flink.agents.runtime.operator.parallel.UncapturableException;

public class SubgraphInvocation<R> {
    private final String id;
    private final String durableSlotKey;
    @Nullable private final Object key;
    private final SubgraphDefinition<R> definition;
    @Nullable private final MemoryScope memoryScope;
    @Nullable private final RunnerContextImpl.ResourceScope resourceScope;
    private final CompletableFuture<R> response = new CompletableFuture<>();
    private final List<Event> outputs = new ArrayList<>();
    private int runningActions;
    private boolean started;
    private boolean replayed;
    @Nullable private IllegalStateException failure;

    public SubgraphInvocation(
            String id,
            @Nullable Object key,
            SubgraphDefinition<R> definition,
            @Nullable RunnerContextImpl.ResourceScope resourceScope) {
        this(id, key, definition, null, resourceScope);
    }

    public SubgraphInvocation(
            String id,
            @Nullable Object key,
            SubgraphDefinition<R> definition,
            @Nullable MemoryScope memoryScope,
            @Nullable RunnerContextImpl.ResourceScope resourceScope) {
        this.id = id;
        // Prefixing the definition's kind means that invocations of different kinds sharing an id
        // still get distinct slot keys, for example "kind:id".
        this.durableSlotKey = definition.kind() + ":" + id;
        this.key = key;
        this.definition = definition;
        this.memoryScope = memoryScope;
        this.resourceScope = resourceScope;
    }

    public final String getId() {
        return id;
    }

    public final String getDurableSlotKey() {
        return durableSlotKey;
    }

    @Nullable
    public final Object getKey() {
        return key;
    }

    @Nullable
    public final MemoryScope getMemoryScope() {
        return memoryScope;
    }

    @Nullable
    public final RunnerContextImpl.ResourceScope getResourceScope() {
        return resourceScope;
    }

    public final boolean isDone() {
        return response.isDone();
    }

    public final boolean isReplayed() {
        return replayed;
    }

    public final List<Action> dispatch(Event event) {
        if (failure != null) {
            // Once a failure is latched, further events are ignored.
            return List.of();
        }
        // The latched-failure check runs first, so events arriving after a failure are silently
        // dropped, while events arriving after a normal completion throw.
        if (response.isDone()) {
            throw new IllegalStateException("Event dispatched after subgraph completion: " + id);
        }
        // Setting started lets tryComplete finish the run and makes installRecorded reject any
        // later recorded result.
        started = true;
        if (event instanceof SubgraphFailureEvent) {
            failure = ((SubgraphFailureEvent) event).asException();
            tryComplete();
            return List.of();
        }
        List<Action> actions;
        if (definition.isOutput(event)) {
            outputs.add(event);
            actions = List.of();
        } else {
            actions = definition.matchActions(event);
            // If an event matches no actions, the count is unchanged, so with nothing else running
            // the tryComplete call below finishes the run with the outputs gathered so far.
            runningActions += actions.size();
        }
        tryComplete();
        return actions;
    }

    public final void completeAction() {
        // Guards against more completions than dispatched actions, which would drive the counter
        // negative and stop the run from ever completing.
        if (runningActions <= 0) {
            throw new IllegalStateException("Unbalanced subgraph action completion: " + id);
        }
        runningActions--;
        tryComplete();
    }

    public final boolean capturesActionFailure(Throwable failure) {
        // Errors and cancellations are never captured, whatever the definition allows.
        if (!(failure instanceof Exception) || CancellationUtils.isCancellation(failure)) {
            return false;
        }
        Throwable cause = failure;
        // Walks at most 64 links of the cause chain and stops at a cause that refers to itself. An
        // Error or UncapturableException anywhere in the chain blocks capture, even when it is
        // wrapped in an ordinary Exception.
        for (int depth = 0; cause != null && depth < 64; depth++, cause = cause.getCause()) {
            if (cause instanceof Error || cause instanceof UncapturableException) {
                return false;
            }
            if (cause.getCause() == cause) {
                break;
            }
        }
        return capturesActionFailures();
    }

    public final boolean capturesActionFailures() {
        return definition.capturesActionFailures();
    }

    public final R captureActionFailure(Throwable cause) {
        return definition.captureActionFailure(cause);
    }

    public final Class<R> resultClass() {
        return definition.resultClass();
    }

    public final Event inputEvent(Object input) {
        return definition.inputEvent(input);
    }

    public final void cancel() {
        response.cancel(false);
    }

    public final void installRecorded(R result) {
        // Valid only before any dispatch and only once. complete returns false if the future is
        // already done, including when it was cancelled.
        if (started || !response.complete(result)) {
            throw new IllegalStateException("Duplicate subgraph result: " + id);
        }
        replayed = true;
    }

    public final R awaitResult() throws InterruptedException, ExecutionException {
        return response.get();
    }

    public final R awaitResult(JavaRunnerContextImpl context) throws Exception {
        return context.awaitCompletableFuture(response);
    }

    private void tryComplete() {
        // Requiring started means a fresh invocation never completes itself with empty outputs
        // before its first event.
        if (started && runningActions == 0 && !response.isDone()) {
            if (failure != null) {
                response.completeExceptionally(failure);
                return;
            }
            // finish receives a copy, so later additions to outputs cannot change what it saw.
            R result = definition.finish(List.copyOf(outputs));
            response.complete(result);
        }
    }
}
