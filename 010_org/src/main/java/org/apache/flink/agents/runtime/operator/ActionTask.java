package org.apache.flink.agents.runtime.operator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.runtime.actionstate.ActionState;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.memory.MemoryScope;
import org.apache.flink.agents.runtime.subagent.PendingSubagentCallRegistry;
import org.apache.flink.agents.runtime.subgraph.SubgraphInvocation;
import org.apache.flink.agents.runtime.utils.DeterministicIdAllocator;

/**
 * One run of an action on one event: in the agent itself, or in an internal graph call (then
 * {@link #getInvocation()} is that call). It holds what the run sees (resource scope, memory), what
 * it records (its action state) and the events it sends, which the runtime routes once it ends.
 */
public final class ActionTask implements PendingSubagentCallRegistry {
    private static final ThreadLocal<ActionTask> CURRENT = new ThreadLocal<>();

    private final Action action;
    private final Event event;
    @Nullable private final SubgraphInvocation<?> invocation;
    private final RunnerContextImpl.ResourceScope resourceScope;
    private final MemoryScope memoryScope;
    private final String id;
    @Nullable private final String stateKey;
    private final List<Event> sentEvents = new ArrayList<>();
    private final Map<String, DeterministicIdAllocator> idAllocators = new HashMap<>();
    private final Set<String> pendingSubagentCalls = new LinkedHashSet<>();
    private ActionState state;
    private int durableCalls;
    @Nullable private Throwable failure;

    /**
     * @param id the same each time the record runs, e.g. "ask#0" (or "{call id}/ask#0" in a call)
     * @param stateKey where its action state is stored; null in an internal graph call
     */
    public ActionTask(
            Action action,
            Event event,
            @Nullable SubgraphInvocation<?> invocation,
            RunnerContextImpl.ResourceScope resourceScope,
            MemoryScope memoryScope,
            String id,
            @Nullable String stateKey) {
        this.action = action;
        this.event = event;
        this.invocation = invocation;
        this.resourceScope = resourceScope;
        this.memoryScope = memoryScope;
        this.id = id;
        this.stateKey = stateKey;
        this.state = new ActionState(event);
    }

    /** The task whose action runs on this thread, or null. */
    @Nullable
    public static ActionTask current() {
        return CURRENT.get();
    }

    /** Runs the action on this thread; what it throws becomes the task's failure. */
    public void run(RunnerContext context) {
        CURRENT.set(this);
        try {
            action.getExec().call(event, context);
        } catch (Throwable t) {
            failure = t;
        } finally {
            CURRENT.remove();
        }
    }

    public Action getAction() {
        return action;
    }

    public Event getEvent() {
        return event;
    }

    @Nullable
    public SubgraphInvocation<?> getInvocation() {
        return invocation;
    }

    public RunnerContextImpl.ResourceScope getResourceScope() {
        return resourceScope;
    }

    public MemoryScope getMemoryScope() {
        return memoryScope;
    }

    @Nullable
    public String getStateKey() {
        return stateKey;
    }

    public ActionState getState() {
        return state;
    }

    public void setState(ActionState state) {
        this.state = state;
    }

    public List<Event> getSentEvents() {
        return sentEvents;
    }

    @Nullable
    public Throwable getFailure() {
        return failure;
    }

    public DeterministicIdAllocator idAllocator(String kind) {
        return idAllocators.computeIfAbsent(
                kind, ignored -> new DeterministicIdAllocator(id + "#" + kind));
    }

    /** The slot of the task's next durable call: its id and its number, e.g. "decide#2". */
    public String nextDurableSlot(String callId) {
        return callId + "#" + durableCalls++;
    }

    public Set<String> getPendingSubagentCalls() {
        return pendingSubagentCalls;
    }

    @Override
    public void trackPendingSubagentCall(String identity) {
        pendingSubagentCalls.add(identity);
    }

    @Override
    public void untrackPendingSubagentCall(String identity) {
        pendingSubagentCalls.remove(identity);
    }
}
