package org.apache.flink.agents.api.context;

/** Result of a durable call that runs asynchronously. */
public interface DurableFuture<T> {
    T await() throws Exception;
}
