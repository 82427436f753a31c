package org.apache.flink.agents.plan.routing;

import org.apache.flink.agents.api.chat.model.routing.RoutingContext;
import org.apache.flink.agents.api.chat.model.routing.RoutingDecision;
import org.apache.flink.agents.api.chat.model.routing.RoutingStrategy;
import org.apache.flink.agents.api.context.RunnerContext;

/** How a route target is selected for one routing execution. */
interface RoutingExecutor {
    /** True when {@link #route} owns and schedules its internal durable calls. */
    default boolean usesDurableExecutionInternally() {
        // Default false: an executor that makes no durable calls of its own does not need to
        // override this.
        return false;
    }

    /** Short identifier used for decision audit records. */
    String decisionSource();

    /** Prepares anything the strategy needs before routing; does nothing by default. */
    default void prepare(RoutingStrategy strategy, RunnerContext ctx) throws Exception {}

    /** Returns a decision for successfully evaluated inputs. */
    RoutingDecision route(
            RoutingStrategy strategy, RoutingContext context, RunnerContext ctx) throws Exception;
}
