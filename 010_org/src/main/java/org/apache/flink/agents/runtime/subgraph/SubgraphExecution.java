/*
 * Runs the lifecycle of an internal graph call on the mailbox thread. prepare registers the
 * invocation and then either installs a durably recorded outcome or queues a bootstrap
 * SubgraphEvent. await waits or yields until the call is done. finish and tryFinish read the
 * terminal value, record it durably if it was live, and may drop the call from the registry. For
 * one id these calls must follow that order, since await and tryFinish look the invocation up and
 * fail if it was never registered. Captured action failures become the call's result, but an
 * UncapturableException found in the cause chain is rethrown.
 */
package org.apache.flink.agents.runtime.subgraph;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.context.Outcome;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.runtime.async.ContinuationActionExecutor;
import org.apache.flink.agents.runtime.context.JavaRunnerContextImpl;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.memory.EventAttachmentUtils;
import org.apache.flink.agents.runtime.operator.parallel.UncapturableException;
import org.apache.flink.util.ExceptionUtils;

/** Invocation lifecycle for internal graph calls. */
public final class SubgraphExecution {
    private SubgraphExecution() {}

    /** Registers one call, then either replays its recorded outcome or enters the mailbox. */
    public static <R> String prepare(
            RunnerContextImpl context, SubgraphInvocation<R> invocation, Object input)
            throws Exception {
        // prepare only runs on the mailbox thread, which owns the call registry it changes.
        context.checkMailboxThread();
        // Registered even on a replayed resume, so terminal lookup and owner cleanup are identical
        // to live completion.
        context.getSubgraphCalls().register(invocation);
        Optional<Outcome<R>> recorded =
                context.tryGetCachedResult(
                        invocation.getDurableSlotKey(), invocation.resultClass());
        // On a recorded outcome the stored value is installed and no bootstrap event is queued, so
        // the child graph does not run again.
        if (recorded.isPresent()) {
            invocation.installRecorded(recorded.get().getValue());
            return invocation.getId();
        }
        Event delegate = invocation.inputEvent(input);
        // Attachments are stored for the entry event itself, before it is wrapped in the envelope.
        EventAttachmentUtils.storeEventAttachments(delegate, context);
        context.addPendingEvent(
                new SubgraphEvent(invocation.getId(), delegate, /* bootstrap= */ true));
        context.dispatchSubgraphBootstrap();
        return invocation.getId();
    }

    /** Waits until this invocation has a terminal value or captured failure. */
    public static void await(RunnerContextImpl context, String id) throws Exception {
        SubgraphInvocation<?> invocation = context.getSubgraphCalls().get(id);
        // A call that is already done, for example one with an installed recorded value, needs no
        // waiting.
        if (invocation.isDone()) {
            return;
        }
        try {
            JavaRunnerContextImpl javaContext =
                    context instanceof JavaRunnerContextImpl ? (JavaRunnerContextImpl) context : null;
            // Stackful suspension is used when this context can yield a continuation. Every other
            // case waits through resolveAsync.
            if (javaContext != null && canYieldContinuation(javaContext)) {
                invocation.awaitResult(javaContext);
            } else {
                context.resolveAsync(invocation::awaitResult);
            }
        } catch (Exception e) {
            // A failure the invocation captures is swallowed so the caller can go on to finish;
            // any other failure propagates.
            if (!invocation.capturesActionFailure(e)) {
                throw e;
            }
        }
    }

    /** Returns the terminal result; fails if it has not arrived yet. */
    public static <R> R finish(RunnerContextImpl context, String id) throws Exception {
        // A null from tryFinish means the call is not done, which finish reports as an error
        // naming the id.
        return Objects.requireNonNull(
                tryFinish(context, id), "Graph call returned before its result: " + id);
    }

    /**
     * Returns the terminal result and records it if it was not replayed, or {@code null} if the
     * invocation is not done yet.
     */
    public static <R> @Nullable R tryFinish(RunnerContextImpl context, String id)
            throws Exception {
        SubgraphInvocation<R> invocation =
                (SubgraphInvocation<R>) context.getSubgraphCalls().get(id);
        context.checkMailboxThread();
        if (!invocation.isDone()) {
            return null;
        }
        R result = terminal(invocation);
        // A replayed result is already recorded, so only a live completion is written to the
        // durable slot.
        if (!invocation.isReplayed()) {
            context.recordDurableCompletion(invocation.getDurableSlotKey(), result, null);
        }
        // Calls that capture failures stay registered after finishing, and finishRecord or clear
        // can remove them later. Other calls are removed here.
        if (!invocation.capturesActionFailures()) {
            context.getSubgraphCalls().remove(invocation.getId());
        }
        return result;
    }

    /** Fails when this runtime cannot release the operator while a graph call is awaited. */
    public static void requireReleasableOperator(@Nullable RunnerContextImpl context) {
        if (!canReleaseOperator(context)) {
            throw new UnsupportedOperationException(
                    "Resolving an internal graph call requires a runtime that "
                            + "releases the operator while the child graph runs: either "
                            + "stackful suspension (JDK 21+ with the Continuation API) "
                            + "or the parallel execution engine's lock handoff. The "
                            + "current runtime would block the operator and deadlock.");
        }
    }

    private static boolean canReleaseOperator(@Nullable RunnerContext context) {
        // Without a Java context, the answer depends on continuation support alone.
        if (!(context instanceof JavaRunnerContextImpl)) {
            return ContinuationActionExecutor.isContinuationSupported();
        }
        JavaRunnerContextImpl javaContext = (JavaRunnerContextImpl) context;
        ContinuationActionExecutor executor = javaContext.getContinuationExecutor();
        if (executor == null) {
            return false;
        }
        // A Java context qualifies if it can yield a continuation or if its executor can hand off
        // the execution lock. With no executor it never qualifies.
        return canYieldContinuation(javaContext) || executor.canHandOffExecutionLock();
    }

    private static boolean canYieldContinuation(JavaRunnerContextImpl context) {
        // Needs continuation support plus both an executor and a current continuation context, so
        // an action running outside a continuation cannot yield.
        return ContinuationActionExecutor.isContinuationSupported()
                && context.getContinuationExecutor() != null
                && context.getContinuationContext() != null;
    }

    private static <R> R terminal(SubgraphInvocation<R> invocation) throws Exception {
        try {
            return invocation.awaitResult();
        } catch (ExecutionException e) {
            if (!invocation.capturesActionFailures()) {
                throw e;
            }
            // Falls back to the ExecutionException itself when it has no cause.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            // An uncapturable failure propagates instead of being captured as the call's result.
            Optional<UncapturableException> uncapturable =
                    ExceptionUtils.findThrowable(cause, UncapturableException.class);
            if (uncapturable.isPresent()) {
                throw uncapturable.get();
            }
            return invocation.captureActionFailure(cause);
        }
    }
}
