package org.apache.flink.agents.api.context;

import javax.annotation.Nullable;

import org.apache.flink.agents.api.Event;
import org.apache.flink.agents.api.metrics.FlinkAgentsMetricGroup;
import org.apache.flink.agents.api.resource.Resource;
import org.apache.flink.agents.api.resource.ResourceType;
import org.apache.flink.configuration.ReadableConfig;

/** What an action sees of the runtime while it runs. */
public interface RunnerContext {
    /** Sends an event to the agent; actions listening to its type run on it. */
    void sendEvent(Event event);

    Resource getResource(String name, ResourceType type) throws Exception;

    ReadableConfig getConfig();

    /** The metric group of the running action, or null where the runtime has none. */
    @Nullable
    FlinkAgentsMetricGroup getActionMetricGroup();

    <T> T durableExecute(DurableCallable<T> callable) throws Exception;

    <T> DurableFuture<T> durableExecuteAsync(DurableCallable<T> callable) throws Exception;
}
