/*
 * Describes the built-in chat subgraph that SubgraphExecution runs: it copies the chat request
 * into a new input event, sends chat and tool events to the plan's chat_model_action or
 * tool_call_action, treats chat response events as output, and turns the single output into a
 * ChatResponseEvent. Each invocation gets its session id from an allocator keyed by the kind
 * string. It also shares the caller's sensory and short-term memory stores and its resource scope.
 */
package org.apache.flink.agents.runtime.chat;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.event.ChatRequestEvent;
import org.apache.flink.agents.api.event.ChatResponseEvent;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.memory.MemoryScope;
import org.apache.flink.agents.runtime.subgraph.SubgraphDefinition;
import org.apache.flink.agents.runtime.subgraph.SubgraphInvocation;
import org.apache.flink.agents.runtime.utils.DeterministicIdAllocator;

public final class ChatSubgraphDefinition implements SubgraphDefinition<ChatResponseEvent> {
    private final AgentPlan plan;

    ChatSubgraphDefinition(AgentPlan plan) {
        this.plan = plan;
    }

    @Override
    public String kind() {
        return "builtin-chat";
    }

    /**
     * The allocator is fetched under the key "builtin-chat", so successive calls on one context
     * draw successive session ids in call order. The current record key becomes the invocation's
     * parent key.
     */
    public static SubgraphInvocation<ChatResponseEvent> invocationFor(RunnerContextImpl context) {
        ChatSubgraphDefinition definition = new ChatSubgraphDefinition(context.currentPlan());
        DeterministicIdAllocator ids = context.idAllocator(definition.kind());
        String id = ids.nextSessionId();
        return definition.newInvocation(context, id, context.getRecordKey());
    }

    @Override
    public Class<ChatResponseEvent> resultClass() {
        return ChatResponseEvent.class;
    }

    @Override
    public Event inputEvent(Object input) {
        // Any input other than a ChatRequestEvent fails this cast. The new event keeps the
        // request's id and attributes and receives all its attachments, so the subgraph works on a
        // separate event object.
        ChatRequestEvent request = (ChatRequestEvent) input;
        ChatRequestEvent delegate =
                new ChatRequestEvent(request.getId(), request.getAttributes());
        delegate.getAttachments().putAll(request.getAttachments());
        return delegate;
    }

    @Override
    public SubgraphInvocation<ChatResponseEvent> newInvocation(
            RunnerContextImpl context, String id, @Nullable Object parentKey) {
        RunnerContextImpl.MemoryContext memory = context.getMemoryContext();
        return new SubgraphInvocation<>(
                id,
                parentKey,
                this,
                new MemoryScope(memory.getSensoryMemStore(), memory.getShortTermMemStore()),
                context.getResourceScope());
    }

    /**
     * Chat requests and tool responses both go back to the chat model action, and tool requests go
     * to the tool action, so a tool round trip loops until a response appears. Other event types
     * match no action. A plan that lacks the named action fails with a NullPointerException naming
     * it.
     */
    @Override
    public List<Action> matchActions(Event event) {
        String name;
        if ("_chat_request_event".equals(event.getType())
                || "_tool_response_event".equals(event.getType())) {
            name = "chat_model_action";
        } else if ("_tool_request_event".equals(event.getType())) {
            name = "tool_call_action";
        } else {
            return List.of();
        }
        return List.of(
                Objects.requireNonNull(
                        plan.getActions().get(name), "Missing built-in " + name));
    }

    @Override
    public boolean isOutput(Event event) {
        return "_chat_response_event".equals(event.getType());
    }

    @Override
    public ChatResponseEvent finish(List<Event> outputs) {
        // Zero outputs and several outputs are both rejected; for example, two response events
        // give "got 2".
        if (outputs.size() != 1) {
            throw new IllegalStateException(
                    "Chat subgraph requires exactly one response, got " + outputs.size());
        }
        return ChatResponseEvent.fromEvent(outputs.get(0));
    }
}
