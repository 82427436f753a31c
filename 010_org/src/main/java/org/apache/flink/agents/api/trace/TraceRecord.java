/*
 * Holds one status report about one component execution: the context says which execution, the
 * status says which stage, and the attributes hold what the reporter attached. The map is stored
 * as given, not copied.
 */
package org.apache.flink.agents.api.trace;

import java.util.Map;

/** One execution report ("started", "succeeded", "failed") of a component, with its attributes. */
public final class TraceRecord {
    private final TraceContext context;
    private final String status;
    private final Map<String, Object> attributes;

    public TraceRecord(TraceContext context, String status, Map<String, Object> attributes) {
        this.context = context;
        this.status = status;
        this.attributes = attributes;
    }

    public TraceContext getContext() {
        return context;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
