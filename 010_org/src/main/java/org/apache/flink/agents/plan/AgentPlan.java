/*
 * Compiles an agent into named actions and named resource providers, or holds those maps when read
 * back from JSON. Compilation seeds the two built-in actions first and then adds the agent's own,
 * and every declared resource, of whatever type, gets a Java provider over a descriptor that
 * sub-agent compilation may have rewritten. Both maps are insertion-ordered copies the plan owns.
 */
package org.apache.flink.agents.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.agents.api.agents.Agent;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.plan.actions.Action;
import org.apache.flink.agents.plan.actions.ChatModelAction;
import org.apache.flink.agents.plan.actions.DecisionModelAction;
import org.apache.flink.agents.plan.resourceprovider.JavaResourceProvider;
import org.apache.flink.agents.plan.resourceprovider.ResourceProvider;
import org.apache.flink.agents.plan.subagent.InternalSubagentPlans;

/**
 * What the runtime runs: the actions by name (the built-in decision_model_action and
 * chat_model_action, then the agent's own) and the resource providers by name. Its JSON form reads
 * back as an equal plan.
 */
public class AgentPlan {
    private final Map<String, Action> actions;
    private final Map<String, ResourceProvider> resourceProviders;

    @JsonCreator
    public AgentPlan(
            @JsonProperty("actions") Map<String, Action> actions,
            @JsonProperty("resourceProviders") Map<String, ResourceProvider> resourceProviders) {
        // The copies keep the JSON order and let the compiling constructor add entries to maps
        // that start out as immutable Map.of().
        this.actions = new LinkedHashMap<>(actions);
        this.resourceProviders = new LinkedHashMap<>(resourceProviders);
    }

    /** Compiles an agent; its in-process sub-agents are compiled into their descriptors. */
    public AgentPlan(Agent agent) throws Exception {
        this(Map.of(), Map.of());
        for (Action builtIn :
                new Action[] {
                    DecisionModelAction.getDecisionModelAction(),
                    ChatModelAction.getChatModelAction()
                }) {
            actions.put(builtIn.getName(), builtIn);
        }
        // Added after the built-ins, so an agent action named "chat_model_action" or
        // "decision_model_action" replaces the built-in one.
        actions.putAll(agent.getActions());
        for (Map.Entry<ResourceType, Map<String, ResourceDescriptor>> byType :
                agent.getResources().entrySet()) {
            for (Map.Entry<String, ResourceDescriptor> resource : byType.getValue().entrySet()) {
                // The compiler handed in is this very constructor, so an in-process sub-agent is
                // compiled recursively into its own plan.
                ResourceDescriptor descriptor =
                        InternalSubagentPlans.compile(
                                resource.getKey(), resource.getValue(), AgentPlan::new);
                // Providers are keyed by name alone across all types, so two resources of
                // different types sharing a name leave only one provider.
                resourceProviders.put(
                        resource.getKey(),
                        new JavaResourceProvider(resource.getKey(), byType.getKey(), descriptor));
            }
        }
    }

    public Map<String, Action> getActions() {
        return actions;
    }

    public Map<String, ResourceProvider> getResourceProviders() {
        return resourceProviders;
    }
}
