package org.apache.flink.agents.runtime.subgraph;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;

/** Describes one kind of internal graph call: its actions, outputs, result and failure handling. */
public interface SubgraphDefinition<R> {

    String kind();

    List<Action> matchActions(Event event);

    boolean isOutput(Event event);

    R finish(List<Event> outputs);

    Class<R> resultClass();

    /** Wraps the call input as this definition's entry event. */
    Event inputEvent(Object input);

    /** Constructs a fresh invocation handle for {@code id}. */
    SubgraphInvocation<R> newInvocation(
            RunnerContextImpl context, String id, @Nullable Object key);

    /**
     * When true, a child action failure becomes the call's result through captureActionFailure
     * instead of propagating. The call then also stays registered after tryFinish.
     */
    default boolean capturesActionFailures() {
        return false;
    }

    /**
     * A null result here matches the default of capturing no failures.
     */
    default R captureActionFailure(Throwable cause) {
        return null;
    }
}
