/*
 * Converts internal sub-agent resource descriptors between declared and compiled form. compile
 * swaps a descriptor's Agent argument for that agent's compiled plan, stored as a generic map,
 * plus a scope set to the resource name. decode and plan turn that map back into an AgentPlan at
 * runtime. isInternal decides which descriptors take this path: other descriptors pass through
 * compile unchanged and make plan return empty. Both directions use the same Jackson mapper, so
 * maps written by compile read back in decode.
 */
package org.apache.flink.agents.plan.subagent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.flink.agents.api.agents.Agent;
import org.apache.flink.agents.api.resource.ResourceDescriptor;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.plan.resourceprovider.JavaResourceProvider;
import org.apache.flink.agents.plan.resourceprovider.ResourceProvider;

/** Runtime helpers for Flink Agents sub-agents. */
public final class InternalSubagentPlans {
    /**
     * JavaTimeModule lets any java.time values in a plan convert both to and from maps.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().registerModule(new JavaTimeModule());

    private InternalSubagentPlans() {}

    public static boolean isInternal(ResourceDescriptor descriptor) {
        // The constant is on the left of each equals, so a null language or class name yields
        // false instead of throwing.
        return "java".equals(descriptor.getLanguage())
                && "org.apache.flink.agents.runtime.subagent.InternalSubagentSetup"
                        .equals(descriptor.getClazz());
    }

    public static ResourceDescriptor compile(
            String name,
            ResourceDescriptor descriptor,
            InternalSubagentCompilationHelper.Compiler compiler)
            throws Exception {
        if (!isInternal(descriptor)) {
            return descriptor;
        }
        // Working on a copy leaves the original descriptor's arguments untouched. Null arguments
        // become an empty map, which then fails below because it has no agent.
        Map<String, Object> args =
                descriptor.getInitialArguments() == null
                        ? new HashMap<>()
                        : new HashMap<>(descriptor.getInitialArguments());
        Object agent = args.remove("agent");
        // A descriptor that already carries a plan is rejected even if it has an Agent. One whose
        // agent entry is missing or is not an Agent is rejected too.
        if (agent instanceof Agent && !args.containsKey("plan")) {
            AgentPlan child =
                    InternalSubagentCompilationHelper.getOrCompile(
                            (Agent) agent, name, compiler);
            // The rebuilt descriptor keeps the other arguments but no longer holds the Agent
            // object, because it was removed above.
            args.put("plan", MAPPER.convertValue(child, Map.class));
            args.put("scope", name);
            return new ResourceDescriptor(
                    "org.apache.flink.agents.runtime.subagent.InternalSubagentSetup", args);
        }
        throw new IllegalArgumentException(
                "Internal sub-agent '" + name + "' requires an Agent declaration, not a compiled plan");
    }

    public static AgentPlan decode(ResourceDescriptor descriptor) {
        Object data = descriptor.getArgument("plan");
        // A missing plan argument also fails this check.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException(
                    "Internal sub-agent requires a compiled plan object");
        }
        return MAPPER.convertValue(data, AgentPlan.class);
    }

    public static Optional<AgentPlan> plan(ResourceProvider provider) {
        // Returns empty for a provider of another type, one not backed by a Java descriptor, or
        // one whose descriptor is not internal. An internal descriptor without a plan map makes
        // decode throw.
        if (provider.getType() == ResourceType.AGENT
                && provider instanceof JavaResourceProvider) {
            ResourceDescriptor descriptor =
                    ((JavaResourceProvider) provider).getDescriptor();
            if (isInternal(descriptor)) {
                return Optional.of(decode(descriptor));
            }
        }
        return Optional.empty();
    }
}
