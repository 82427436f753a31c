package org.apache.flink.agents.runtime.context;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.apache.flink.agents.plan.AgentPlan;
import org.apache.flink.agents.runtime.async.ContinuationActionExecutor;
import org.apache.flink.configuration.ReadableConfig;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;

/**
 * The runtime of a plan of Java actions. Make it on the thread that is to be its mailbox thread
 * (in a Flink job the operator does), then {@code processInput(key, input)} runs each record.
 */
public class JavaRunnerContextImpl extends RunnerContextImpl {

    /** Metrics go nowhere. */
    public JavaRunnerContextImpl(AgentPlan plan, ReadableConfig config) throws Exception {
        this(plan, config, new UnregisteredMetricsGroup());
    }

    public JavaRunnerContextImpl(AgentPlan plan, ReadableConfig config, MetricGroup metricGroup)
            throws Exception {
        super(plan, config, metricGroup);
    }

    public ContinuationActionExecutor getContinuationExecutor() {
        return executor;
    }

    /** Null: actions run on worker threads with the lock hand-off, never inside a continuation. */
    @Nullable
    public Object getContinuationContext() {
        return null;
    }

    /** Waits for the future as resolveAsync does; a failed future throws its ExecutionException. */
    public <R> R awaitCompletableFuture(CompletableFuture<R> future) throws Exception {
        return resolveAsync(future::get);
    }
}
