package org.apache.flink.agents.api.agents;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.plan.actions.Action;

/**
 * An agent as its author declares it: actions by name and resources by type and name. An AgentPlan
 * is compiled from it ({@code new AgentPlan(agent)}); a resource of type AGENT whose descriptor
 * names InternalSubagentSetup and holds an Agent under "agent" is an in-process sub-agent.
 */
public class Agent {
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final Map<ResourceType, Map<String, ResourceDescriptor>> resources =
            new EnumMap<>(ResourceType.class);

    public Agent addAction(Action action) {
        actions.put(action.getName(), action);
        return this;
    }

    public Agent addResource(String name, ResourceType type, ResourceDescriptor descriptor) {
        resources.computeIfAbsent(type, ignored -> new LinkedHashMap<>()).put(name, descriptor);
        return this;
    }

    public Map<String, Action> getActions() {
        return actions;
    }

    public Map<ResourceType, Map<String, ResourceDescriptor>> getResources() {
        return resources;
    }
}
