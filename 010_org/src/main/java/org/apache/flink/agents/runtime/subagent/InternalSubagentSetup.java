/*
 * Holds per-process state for one internal sub-agent scope and turns submissions into graph calls.
 * The constructor checks the scope and decodes the child plan eagerly. The serialized JSON, the
 * action matcher and the child resource cache are built on first use and then reused. submit
 * returns a future that later asks invocation for a handle, while bootstrap prepares the call
 * directly without any future. Both paths derive the invocation id from the session and call id,
 * and both require a RunnerContextImpl.
 */
package org.apache.flink.agents.runtime.subagent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.context.RunnerContext;
import org.apache.flink.agents.api.resource.ResourceContext;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.subagent.SubagentFuture;
import org.apache.flink.agents.api.subagent.SubagentResult;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.plan.subagent.InternalSubagentPlans;
import org.apache.flink.agents.runtime.ResourceCache;
import org.apache.flink.agents.runtime.condition.ActionMatcher;
import org.apache.flink.agents.runtime.context.RunnerContextImpl;
import org.apache.flink.agents.runtime.subgraph.SubgraphExecution;
import org.apache.flink.agents.runtime.subgraph.SubgraphInvocation;

/**
 * Process-local setup of an internal sub-agent: the decoded child plan, its lazily serialized JSON
 * form and action matcher, plus the child's resource cache, created on first use.
 */
public class InternalSubagentSetup extends BaseSubagentSetup {

    /**
     * Registers the Java time module so that time values in the plan can be written as JSON.
     */
    private static final ObjectMapper PLAN_MAPPER =
            new ObjectMapper().registerModule(new JavaTimeModule());

    private final String scope;
    private final AgentPlan plan;
    /**
     * Keyed only by scope, which is fixed for this instance, so the map holds at most one cache.
     */
    private final Map<String, ResourceCache> childCaches = new HashMap<>();
    private final InternalSubagentDefinition definition;

    private @Nullable ActionMatcher actionMatcher;
    private @Nullable String planJson;

    public InternalSubagentSetup(ResourceDescriptor descriptor, ResourceContext resourceContext) {
        super(descriptor, resourceContext);
        // A blank scope, such as " ", is rejected the same way as a missing one.
        this.scope = descriptor.getArgument("scope");
        if (this.scope == null || this.scope.isBlank()) {
            throw new IllegalArgumentException("Internal sub-agent requires a scope");
        }
        // Decoded eagerly, so a malformed child plan fails at construction rather than on the
        // first call.
        this.plan = InternalSubagentPlans.decode(descriptor);
        this.definition = new InternalSubagentDefinition(this);
    }

    InternalSubagentDefinition definition() {
        return definition;
    }

    public String getScope() {
        return scope;
    }

    public AgentPlan getPlan() {
        return plan;
    }

    public String getPlanJson() {
        // Serialized at most once on success. A failure throws and leaves planJson null, so the
        // next call tries again.
        if (planJson == null) {
            try {
                planJson = PLAN_MAPPER.writeValueAsString(plan);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(
                        "Failed to serialize the child plan for scope " + scope, e);
            }
        }
        return planJson;
    }

    public List<Action> matchActions(Event event) {
        if (actionMatcher == null) {
            // Built on the first match and reused for every later event.
            actionMatcher = new ActionMatcher(plan);
        }
        return actionMatcher.match(event);
    }

    @Override
    public SubagentFuture submit(
            RunnerContext ctx, Object prompt, String sessionId, String callId) {
        // The registry passed here may be null, in which case the future skips pending-call
        // tracking.
        return new InternalSubagentFuture(
                sessionId, callId, ctx, this, prompt, currentTaskRegistry());
    }

    SubgraphInvocation<SubagentResult> invocation(
            RunnerContextImpl ctx, String sessionId, String callId) {
        // The id is the same "sessionId#callId" identity the future and tryComplete use. The
        // parent's record key becomes the invocation key, which SubgraphCallManager.finishRecord
        // matches on.
        return definition.newInvocation(
                ctx,
                InternalSubagentDefinition.identity(sessionId, callId),
                ctx.getRecordKey());
    }

    public void bootstrap(RunnerContext ctx, String sessionId, String callId, Object prompt) {
        try {
            RunnerContextImpl runner = (RunnerContextImpl) ctx;
            // The returned id is discarded here. Any failure, including a duplicate registration,
            // is rethrown unchecked with the scope named in the message.
            SubgraphExecution.prepare(runner, invocation(runner, sessionId, callId), prompt);
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Failed to bootstrap internal sub-agent call for scope " + scope, e);
        }
    }

    public RunnerContextImpl.ResourceScope childScope(RunnerContextImpl parent) {
        // Uses the calling thread's context class loader, with the parent's current cache as the
        // parent cache. Both only matter on the first call, since the created cache is reused
        // afterwards.
        ResourceCache cache =
                getOrCreateChildCache(
                        Thread.currentThread().getContextClassLoader(),
                        parent.currentResourceCache());
        return new RunnerContextImpl.ResourceScope(
                parent.getAgentMetricGroup(), this.plan, cache, getPlanJson());
    }

    /**
     * Returns the child plan's own resource cache, creating it on first use with the given root
     * cache as its parent.
     */
    public ResourceCache getOrCreateChildCache(
            ClassLoader userCodeClassLoader, ResourceCache rootResourceCache) {
        // Resolved outside the mapping function, so the lambda captures a fixed string and a
        // serialization failure throws before the map is touched.
        String planJson = getPlanJson();
        // On later calls the existing cache is returned, and the class loader and root cache
        // arguments are ignored.
        return childCaches.computeIfAbsent(
                scope,
                k ->
                        new ResourceCache(
                                plan.getResourceProviders(),
                                userCodeClassLoader,
                                rootResourceCache,
                                planJson));
    }
}
