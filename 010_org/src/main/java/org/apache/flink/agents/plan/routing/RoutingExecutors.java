/*
 * Maps each routing strategy type to one executor instance, created once when the class loads and
 * handed out by forType, so every lookup of the same type returns the same shared instance.
 */
package org.apache.flink.agents.plan.routing;

import java.util.EnumMap;
import java.util.Map;

import org.apache.flink.agents.api.chat.model.routing.RoutingStrategyType;

/** Routing executor implementations by strategy type. */
final class RoutingExecutors {
    /**
     * EnumMap keeps one entry per enum constant, and lookups are plain array indexing.
     */
    private static final Map<RoutingStrategyType, RoutingExecutor> EXECUTORS =
            new EnumMap<>(RoutingStrategyType.class);

    static {
        EXECUTORS.put(RoutingStrategyType.RULE_BASED, new RuleBasedRoutingExecutor());
        EXECUTORS.put(RoutingStrategyType.LLM_JUDGE, new LlmJudgeRoutingExecutor());
        EXECUTORS.put(RoutingStrategyType.CUSTOM, new CustomRoutingExecutorAdapter());
    }

    private RoutingExecutors() {}

    static RoutingExecutor forType(RoutingStrategyType type) {
        RoutingExecutor executor = EXECUTORS.get(type);
        // A type with no entry throws here instead of returning null, so callers never receive a
        // null executor.
        if (executor == null) {
            throw new IllegalStateException("No routing executor registered for type: " + type);
        }
        return executor;
    }
}
