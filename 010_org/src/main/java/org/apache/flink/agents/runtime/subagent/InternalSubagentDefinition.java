/*
 * Adapts an in-process sub-agent to the generic graph-call contract. The setup supplies action
 * matching and a child resource scope, and each new invocation runs with isolated memory. Output
 * events or captured failures become a SubagentResult. The call identity is the session id and
 * call id joined by "#". The setup, the future and tryComplete all build the same identity, so
 * they address the same registered call.
 */
package org.apache.flink.agents.runtime.subagent;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.InputEvent;
import org.apache.flink.agents.api.OutputEvent;
import org.apache.flink.agents.api.subagent.SubagentResult;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.subgraph.SubgraphDefinition;
import org.apache.flink.agents.runtime.subgraph.SubgraphInvocation;

/**
 * Definition of an in-process sub-agent: a child agent plan whose actions run as an internal graph
 * call of the parent. Action failures are captured as an error result of the call.
 */
final class InternalSubagentDefinition implements SubgraphDefinition<SubagentResult> {

    private final InternalSubagentSetup setup;

    InternalSubagentDefinition(InternalSubagentSetup setup) {
        this.setup = setup;
    }

    @Override
    public String kind() {
        return "subagent";
    }

    /**
     * Joins the two ids with "#", e.g. session "s1" and call "c7" give "s1#c7". The pair must be
     * unique among the live calls of one context, since the call manager rejects duplicate ids.
     */
    static String identity(String sessionId, String callId) {
        return sessionId + "#" + callId;
    }

    @Override
    public Class<SubagentResult> resultClass() {
        return SubagentResult.class;
    }

    @Override
    public Event inputEvent(Object input) {
        return new InputEvent(input);
    }

    @Override
    public SubgraphInvocation<SubagentResult> newInvocation(
            RunnerContextImpl context, String id, @Nullable Object key) {
        // childScope reuses one child resource cache per setup, so repeated calls share the
        // child's resources.
        return new InternalSubagentInvocation(id, key, this, setup.childScope(context));
    }

    @Override
    public List<Action> matchActions(Event event) {
        return setup.matchActions(event);
    }

    @Override
    public boolean isOutput(Event event) {
        // Only events of type "_output_event" count as outputs. finish depends on this, because it
        // converts each output through OutputEvent.fromEvent.
        return "_output_event".equals(event.getType());
    }

    @Override
    public SubagentResult finish(List<Event> outputs) {
        // Each output event's payload is kept in the order given. An empty output list still
        // yields an ok result, with no outputs.
        return SubagentResult.ok(
                outputs.stream()
                        .map(event -> OutputEvent.fromEvent(event).getOutput())
                        .collect(Collectors.toList()));
    }

    @Override
    public boolean capturesActionFailures() {
        return true;
    }

    @Override
    public SubagentResult captureActionFailure(Throwable cause) {
        // Throwables that are not Exceptions, such as Errors, are wrapped in IllegalStateException
        // so they fit the Exception the error result is built from.
        return SubagentResult.error(
                cause instanceof Exception ? (Exception) cause : new IllegalStateException(cause));
    }
}
