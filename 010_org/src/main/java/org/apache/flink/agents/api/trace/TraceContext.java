package org.apache.flink.agents.api.trace;

/** What a trace record or execution metric is about: one execution of a component. */
public final class TraceContext {
    private final String executionId;
    private final String type;
    private final String name;

    public TraceContext(String executionId, String type, String name) {
        this.executionId = executionId;
        this.type = type;
        this.name = name;
    }

    public String getExecutionId() {
        return executionId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
