package org.apache.flink.agents.api.context;

/** A call whose result the runtime records under its id, so a replay returns it without calling again. */
public interface DurableCallable<T> {
    String getId();

    Class<T> getResultClass();

    T call() throws Exception;
}
