package org.apache.flink.agents.plan.subagent;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.flink.agents.api.agents.Agent;
import org.apache.flink.agents.plan.AgentPlan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Compiles each sub-agent declaration once: an Agent's plan is kept while the object lives. */
public final class InternalSubagentCompilationHelper {
    private static final Logger LOG =
            LoggerFactory.getLogger(InternalSubagentCompilationHelper.class);
    private static final Map<Agent, AgentPlan> PLANS = new WeakHashMap<>();

    private InternalSubagentCompilationHelper() {}

    /** Turns an Agent into its plan, e.g. {@code AgentPlan::new}. */
    @FunctionalInterface
    public interface Compiler {
        AgentPlan compile(Agent agent) throws Exception;
    }

    public static synchronized AgentPlan getOrCompile(Agent agent, String name, Compiler compiler)
            throws Exception {
        AgentPlan plan = PLANS.get(agent);
        if (plan == null) {
            LOG.debug("Compiling internal sub-agent {}", name);
            plan = compiler.compile(agent);
            PLANS.put(agent, plan);
        }
        return plan;
    }
}
