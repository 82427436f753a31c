/*
 * Runs one agent plan record by record on the thread that built it. The input event is routed to
 * matching actions as queued tasks; runReadyTasks starts each through the executor, resumes those
 * that handed the lock back to wait, and routes the events an ended task sent, until no task is
 * ready or waiting. The field current names the task whose worker holds the lock, which the
 * RunnerContext methods act on. Root tasks keep an ActionState keyed by the record's sequence,
 * input hash and run count, so a failed record's retry replays completed actions and recorded
 * durable results.
 */
package org.apache.flink.agents.runtime.context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.InputEvent;
import org.apache.flink.agents.api.OutputEvent;
import org.apache.flink.agents.api.context.DurableCallable;
import org.apache.flink.agents.api.context.DurableFuture;
import org.apache.flink.agents.api.context.Outcome;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;
import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.plan.utils.CancellationUtils;
import org.apache.flink.agents.runtime.ResourceCache;
import org.apache.flink.agents.runtime.actionstate.ActionState;
import org.apache.flink.agents.runtime.actionstate.ActionStateStore;
import org.apache.flink.agents.runtime.actionstate.ActionStateUtil;
import org.apache.flink.agents.runtime.async.ContinuationActionExecutor;
import org.apache.flink.agents.runtime.condition.ActionMatcher;
import org.apache.flink.agents.runtime.memory.CachedMemoryStore;
import org.apache.flink.agents.runtime.memory.MemoryScope;
import org.apache.flink.agents.runtime.metrics.FlinkAgentsMetricGroupImpl;
import org.apache.flink.agents.runtime.operator.ActionTask;
import org.apache.flink.agents.runtime.operator.parallel.UncapturableException;
import org.apache.flink.agents.runtime.subgraph.SubgraphCallManager;
import org.apache.flink.agents.runtime.subgraph.SubgraphEvent;
import org.apache.flink.agents.runtime.subgraph.SubgraphFailureEvent;
import org.apache.flink.agents.runtime.subgraph.SubgraphInvocation;
import org.apache.flink.agents.runtime.utils.DeterministicIdAllocator;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.util.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The runtime of one agent plan on one mailbox thread (the thread that makes it). {@link
 * #processInput} runs a record: its input event, the actions that listen to it, the events they
 * send and the internal graph calls (sub-agents, the built-in chat) they await, to the end. Actions
 * see it as their RunnerContext; they run through the {@link ContinuationActionExecutor}.
 */
public abstract class RunnerContextImpl implements RunnerContext, AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(RunnerContextImpl.class);
    /**
     * Registers the java.time module so the plan's JSON and recorded durable results can hold
     * java.time values.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().registerModule(new JavaTimeModule());

    /** The plan, resources and metric group the actions of the agent or of a sub-agent call see. */
    public static final class ResourceScope {
        private final FlinkAgentsMetricGroupImpl metricGroup;
        private final AgentPlan plan;
        private final ResourceCache cache;
        /** The plan's JSON form, as the scope's resources were made from it. */
        private final String planJson;

        public ResourceScope(
                FlinkAgentsMetricGroupImpl metricGroup,
                AgentPlan plan,
                ResourceCache cache,
                String planJson) {
            this.metricGroup = metricGroup;
            this.plan = plan;
            this.cache = cache;
            this.planJson = planJson;
        }
    }

    /** The memory stores the running action sees. */
    public static final class MemoryContext {
        private final MemoryScope scope;

        MemoryContext(MemoryScope scope) {
            this.scope = scope;
        }

        public CachedMemoryStore getSensoryMemStore() {
            return scope.getSensoryMemStore();
        }

        public CachedMemoryStore getShortTermMemStore() {
            return scope.getShortTermMemStore();
        }
    }

    /**
     * Initialized while the constructor runs, so the thread that makes this context becomes the
     * executor's mailbox thread, the one processInput must later be called on.
     */
    protected final ContinuationActionExecutor executor = new ContinuationActionExecutor();
    private final ReadableConfig config;
    private final ResourceScope rootScope;
    private final ActionMatcher matcher;
    private final ActionStateStore actionStates = new ActionStateStore();
    private final SubgraphCallManager subgraphCalls = new SubgraphCallManager();
    /**
     * Short-term memory per record key, kept across records so a key's later records see what
     * earlier ones stored.
     */
    private final Map<Object, Map<String, Object>> shortTermMemory = new HashMap<>();
    /**
     * Completed records per key, which is also the next record's sequence; a failed record leaves
     * it unchanged.
     */
    private final Map<Object, Long> completedRecords = new HashMap<>();
    private final Deque<Event> pendingEvents = new ArrayDeque<>();
    private final Deque<ActionTask> readyTasks = new ArrayDeque<>();
    /**
     * Runs so far of each action in the record, keyed by name, prefixed with the invocation id and
     * "/" inside a graph call.
     */
    private final Map<String, Integer> occurrences = new HashMap<>();
    private final List<Object> outputs = new ArrayList<>();
    @Nullable private Object recordKey;
    private long sequence;
    private String fingerprint = "";
    private MemoryScope recordMemory = MemoryScope.isolated();
    /**
     * The task whose worker holds the execution lock, or null while the mailbox holds it; set
     * around each start and resume so an action calling back here reaches its own task.
     */
    @Nullable private ActionTask current;

    protected RunnerContextImpl(AgentPlan plan, ReadableConfig config, MetricGroup metricGroup)
            throws Exception {
        this.config = config;
        String planJson = MAPPER.writeValueAsString(plan);
        this.rootScope =
                new ResourceScope(
                        new FlinkAgentsMetricGroupImpl(metricGroup),
                        plan,
                        new ResourceCache(
                                plan.getResourceProviders(),
                                Thread.currentThread().getContextClassLoader(),
                                null,
                                planJson),
                        planJson);
        this.matcher = new ActionMatcher(plan);
    }

    /**
     * Runs the record of this key to the end on the mailbox thread and returns the outputs of its
     * output events. Where a record of the key failed, the next record of the key runs as its
     * retry: the actions that completed are not run again, and durable calls and internal graph
     * calls that finished give their recorded results.
     */
    public List<Object> processInput(@Nullable Object key, Object input) throws Exception {
        checkMailboxThread();
        recordKey = key;
        // Example: key k's first record gets sequence 0 and, once it completes, k maps to 1. If it
        // throws, the count is never raised, so the next record of k runs again as sequence 0 and,
        // with the same input hash, builds the same state keys.
        sequence = completedRecords.getOrDefault(key, 0L);
        // The input's hash code in hex; a null input gives "0". A retry whose input hashes
        // differently builds new keys and reruns its actions.
        fingerprint = Integer.toHexString(Objects.hashCode(input));
        recordMemory =
                new MemoryScope(
                        new CachedMemoryStore(new HashMap<>()),
                        new CachedMemoryStore(
                                shortTermMemory.computeIfAbsent(key, ignored -> new HashMap<>())));
        occurrences.clear();
        outputs.clear();
        boolean done = false;
        try {
            route(new InputEvent(input), null);
            runReadyTasks();
            done = true;
        } finally {
            subgraphCalls.finishRecord(key);
            // Only on failure are the tasks still suspended resumed until none remains, before the
            // queues are cleared for the next record.
            if (!done) {
                endSuspendedTasks();
            }
            readyTasks.clear();
            pendingEvents.clear();
        }
        completedRecords.put(key, sequence + 1);
        // Reached only on success: drops the key's states for every sequence up to this one, since
        // later records of the key use higher sequences.
        actionStates.keysThrough(String.valueOf(key), sequence).forEach(actionStates::remove);
        return new ArrayList<>(outputs);
    }

    /**
     * Ready tasks always go first, in queue order; only when none is ready does the mailbox block
     * for a suspended task to ask back. A resume that ends a task routes its events, which may
     * queue new ready tasks.
     */
    private void runReadyTasks() throws Exception {
        while (true) {
            ActionTask task = readyTasks.poll();
            if (task != null) {
                start(task);
            } else if (executor.hasSuspended()) {
                ActionTask resumed = executor.awaitResumable();
                current = resumed;
                // True when the task ran to its end, false when it handed the lock back for
                // another wait.
                boolean ended = executor.resume(resumed);
                current = null;
                if (ended) {
                    finish(resumed);
                }
            } else {
                return;
            }
        }
    }

    /** After a failure: lets the tasks still waiting (their calls cancelled) run to their end. */
    private void endSuspendedTasks() throws InterruptedException {
        while (executor.hasSuspended()) {
            ActionTask resumed = executor.awaitResumable();
            current = resumed;
            // The result is ignored and finish is not called, so these tasks' sent events are not
            // routed and their states stay incomplete.
            executor.resume(resumed);
            current = null;
        }
    }

    /**
     * A task whose state key holds a completed state does not run: its recorded sent events are
     * routed again as though it had just ended. Tasks inside a graph call have no key and always
     * run.
     */
    private void start(ActionTask task) throws Exception {
        String stateKey = task.getStateKey();
        if (stateKey != null) {
            ActionState recorded = actionStates.lookup(stateKey, task.getEvent());
            if (recorded != null && recorded.isCompleted()) {
                LOG.debug("Action {} completed before; its events are sent again", stateKey);
                for (Event event : recorded.getOutputEvents()) {
                    route(event, null);
                }
                return;
            }
            if (recorded != null) {
                // Adopts the incomplete state of an earlier failed run, so its recorded durable
                // slots give their results without calling again.
                task.setState(recorded);
            }
            // Stored before the run, so the state is under its key even if the record fails.
            actionStates.put(stateKey, task.getState());
        }
        current = task;
        // The mailbox waits while the worker holds the lock; false means the task handed it back
        // to wait, and runReadyTasks finishes it after a later resume.
        boolean ended = executor.start(task, () -> task.run(this));
        current = null;
        if (ended) {
            finish(task);
        }
    }

    /**
     * A failure at the root, or one marked uncapturable, is rethrown and fails the record; inside
     * a graph call it becomes a SubgraphFailureEvent for that call and completeAction is still
     * called on it. On success the state is marked complete with the sent events, stored again and
     * the events routed within the task's invocation.
     */
    private void finish(ActionTask task) throws Exception {
        SubgraphInvocation<?> invocation = task.getInvocation();
        if (!task.getPendingSubagentCalls().isEmpty()) {
            LOG.warn(
                    "Action {} ended with sub-agent calls it never awaited: {}",
                    task.getAction().getName(),
                    task.getPendingSubagentCalls());
        }
        Throwable failure = task.getFailure();
        if (failure != null) {
            if (invocation == null || UncapturableException.isUncapturable(failure)) {
                ExceptionUtils.rethrowException(failure);
            }
            invocation.dispatch(new SubgraphFailureEvent(failure));
            invocation.completeAction();
            return;
        }
        task.getState().complete(task.getSentEvents());
        if (task.getStateKey() != null) {
            actionStates.put(task.getStateKey(), task.getState());
        }
        for (Event event : task.getSentEvents()) {
            route(event, invocation);
        }
        if (invocation != null) {
            invocation.completeAction();
        }
    }

    /** Hands the event to the graph call it belongs to, or to the agent's actions. */
    private void route(Event event, @Nullable SubgraphInvocation<?> invocation) {
        // Inside a graph call the invocation picks the actions and their new tasks stay in that
        // call. At the root a SubgraphEvent is unwrapped into the call its id names, and dropped
        // if none has that id; any other event goes to the plan's matching actions, an
        // OutputEvent's output being collected for processInput too.
        if (invocation != null) {
            for (Action action : invocation.dispatch(event)) {
                readyTasks.add(newTask(action, event, invocation));
            }
            return;
        }
        if (event instanceof SubgraphEvent) {
            SubgraphEvent envelope = (SubgraphEvent) event;
            SubgraphInvocation<?> target = subgraphCalls.find(envelope.getInvocationId());
            if (target != null) {
                route(envelope.getDelegate(), target);
            }
            return;
        }
        if (OutputEvent.EVENT_TYPE.equals(event.getType())) {
            outputs.add(OutputEvent.fromEvent(event).getOutput());
        }
        for (Action action : matcher.match(event)) {
            readyTasks.add(newTask(action, event, null));
        }
    }

    /**
     * Example: the second run of action a at the root in a record is occurrence 1 with task id
     * "a#1"; inside a call whose id is x, a's first run is "x/a#0". A task in a call uses the root
     * scope or the record's memory where the call gives none, and gets no state key.
     */
    private ActionTask newTask(
            Action action, Event event, @Nullable SubgraphInvocation<?> invocation) {
        String scope = invocation == null ? "" : invocation.getId() + "/";
        int occurrence = occurrences.merge(scope + action.getName(), 1, Integer::sum) - 1;
        ResourceScope resources =
                invocation == null || invocation.getResourceScope() == null
                        ? rootScope
                        : invocation.getResourceScope();
        MemoryScope memory =
                invocation == null || invocation.getMemoryScope() == null
                        ? recordMemory
                        : invocation.getMemoryScope();
        String stateKey =
                invocation != null
                        ? null
                        : ActionStateUtil.generateKey(
                                action.getName(),
                                sequence,
                                fingerprint,
                                occurrence,
                                String.valueOf(recordKey));
        return new ActionTask(
                action,
                event,
                invocation,
                resources,
                memory,
                scope + action.getName() + "#" + occurrence,
                stateKey);
    }

    private ActionTask requireCurrent() {
        if (current == null) {
            throw new IllegalStateException("No action task is running");
        }
        return current;
    }

    /** Fails unless the calling thread holds the execution lock (mailbox, or running action). */
    public void checkMailboxThread() {
        if (!executor.holdsExecutionLock()) {
            throw new IllegalStateException(
                    "Not on the mailbox thread, nor on an action holding its execution lock: "
                            + Thread.currentThread().getName());
        }
    }

    public SubgraphCallManager getSubgraphCalls() {
        return subgraphCalls;
    }

    /** The recorded outcome of the running task's durable slot, read back as the result class. */
    public <R> Optional<Outcome<R>> tryGetCachedResult(String slotKey, Class<R> resultClass)
            throws Exception {
        // No record means the call must run; a recorded error comes back as an outcome without a
        // value, and a recorded value is converted from JSON to the requested class.
        Outcome<JsonNode> recorded = requireCurrent().getState().getCallResults().get(slotKey);
        if (recorded == null) {
            return Optional.empty();
        }
        if (recorded.getError() != null) {
            return Optional.of(new Outcome<>(null, recorded.getError()));
        }
        return Optional.of(
                new Outcome<>(MAPPER.treeToValue(recorded.getValue(), resultClass), null));
    }

    /** Records the result (or the error) of the running task's durable slot in its action state. */
    public void recordDurableCompletion(
            String slotKey, @Nullable Object result, @Nullable Throwable error) {
        // The error is kept only as text of class name and message, e.g. an IOException with
        // message timeout becomes "java.io.IOException: timeout".
        requireCurrent()
                .getState()
                .getCallResults()
                .put(
                        slotKey,
                        new Outcome<>(
                                MAPPER.valueToTree(result),
                                error == null
                                        ? null
                                        : error.getClass().getName() + ": " + error.getMessage()));
    }

    public void addPendingEvent(Event event) {
        pendingEvents.add(event);
    }

    /** Routes the queued entry events of internal graph calls now, so their actions are ready. */
    public void dispatchSubgraphBootstrap() {
        for (Event event = pendingEvents.poll(); event != null; event = pendingEvents.poll()) {
            route(event, null);
        }
    }

    /**
     * Waits for the result. An action task hands the execution lock to the mailbox while it waits,
     * so the operator goes on; elsewhere the wait blocks.
     */
    public <T> T resolveAsync(Callable<T> wait) throws Exception {
        // Only a worker of a running action task that holds the lock hands off; on the mailbox or
        // another thread the wait runs in place and blocks.
        return executor.canHandOffExecutionLock() ? executor.handOff(wait) : wait.call();
    }

    public AgentPlan currentPlan() {
        return getResourceScope().plan;
    }

    public DeterministicIdAllocator idAllocator(String kind) {
        return requireCurrent().idAllocator(kind);
    }

    @Nullable
    public Object getRecordKey() {
        return recordKey;
    }

    public MemoryContext getMemoryContext() {
        // Between tasks the record's memory; during a task the scope it was made with, which may
        // be a graph call's.
        return new MemoryContext(current == null ? recordMemory : current.getMemoryScope());
    }

    public ResourceScope getResourceScope() {
        // Between tasks the root scope, so currentPlan gives the agent's own plan.
        return current == null ? rootScope : current.getResourceScope();
    }

    public FlinkAgentsMetricGroupImpl getAgentMetricGroup() {
        return rootScope.metricGroup;
    }

    public ResourceCache currentResourceCache() {
        return getResourceScope().cache;
    }

    @Override
    public void sendEvent(Event event) {
        // Only collected on the task; finish routes them once the task ends without failure.
        requireCurrent().getSentEvents().add(event);
    }

    @Override
    public Resource getResource(String name, ResourceType type) throws Exception {
        return currentResourceCache().getResource(name, type);
    }

    @Override
    public ReadableConfig getConfig() {
        return config;
    }

    @Nullable
    @Override
    public FlinkAgentsMetricGroup getActionMetricGroup() {
        return current == null
                ? null
                : getResourceScope()
                        .metricGroup
                        .getSubGroup("action", current.getAction().getName());
    }

    @Override
    public <T> T durableExecute(DurableCallable<T> callable) throws Exception {
        return durable(requireCurrent().nextDurableSlot(callable.getId()), callable, false);
    }

    /** The call runs when awaited; an action task hands the execution lock back while it runs. */
    @Override
    public <T> DurableFuture<T> durableExecuteAsync(DurableCallable<T> callable) {
        // The slot is taken when the future is made, not when it is awaited.
        String slot = requireCurrent().nextDurableSlot(callable.getId());
        return () -> durable(slot, callable, true);
    }

    /**
     * A slot with a recorded outcome returns its value without calling. Otherwise the call runs,
     * handing the lock off when async, and its value or error is recorded before it returns or
     * rethrows; a cancellation is not recorded, so a retry calls again.
     */
    private <T> T durable(String slot, DurableCallable<T> callable, boolean async)
            throws Exception {
        Optional<Outcome<T>> recorded = tryGetCachedResult(slot, callable.getResultClass());
        if (recorded.isPresent()) {
            return recorded.get().getValue();
        }
        T value;
        try {
            value = async ? resolveAsync(callable::call) : callable.call();
        } catch (Exception e) {
            if (!CancellationUtils.isCancellation(e)) {
                recordDurableCompletion(slot, null, e);
            }
            throw e;
        }
        recordDurableCompletion(slot, value, null);
        return value;
    }

    /** Cancels the calls in flight and closes the resources and the worker threads. */
    @Override
    public void close() throws Exception {
        // Calls in flight are cleared first, then shutdownNow interrupts the workers, then the
        // root resources close.
        subgraphCalls.clear();
        executor.close();
        rootScope.cache.close();
    }
}
